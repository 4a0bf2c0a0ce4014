/*
 * Provides a fixed province → city → district tree for cascading address pickers. The static block
 * fills TREE once through put when the class loads. The getters only read it and return new lists.
 * LinkedHashMap keeps insertion order, so each list comes out in the order written below. Unknown
 * names give empty lists instead of null.
 */
package com.zallania.app.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省/市/区级联地址数据。
 * 粒度：省 -> 市 -> 区县（展示用中文名）。
 * 每组数据首项为市名，其后为该市的区县。
 */
public class RegionData {

    /**
     * Outer keys are provinces. Each value maps a city name to the array of its districts.
     */
    private static final Map<String, Map<String, String[]>> TREE = new LinkedHashMap<String, Map<String, String[]>>();

    static {
        // Municipalities list their own name as the single city, so the same three-level lookup
        // works for them.
        put("北京市", new String[][]{
                {"北京市","东城区","西城区","朝阳区","海淀区","丰台区","通州区","大兴区","昌平区"}
        });
        put("上海市", new String[][]{
                {"上海市","黄浦区","徐汇区","长宁区","静安区","浦东新区","闵行区","宝山区","松江区"}
        });
        put("广东省", new String[][]{
                {"广州市","天河区","越秀区","海珠区","番禺区","白云区","黄埔区"},
                {"深圳市","南山区","福田区","罗湖区","宝安区","龙岗区","龙华区"},
                {"东莞市","莞城街道","南城街道","东城街道","万江街道","松山湖"},
                {"佛山市","禅城区","南海区","顺德区","三水区","高明区"},
                {"珠海市","香洲区","金湾区","斗门区"}
        });
        put("浙江省", new String[][]{
                {"杭州市","上城区","拱墅区","西湖区","滨江区","余杭区","萧山区"},
                {"宁波市","海曙区","江北区","鄞州区","镇海区","北仑区"},
                {"温州市","鹿城区","龙湾区","瓯海区","瑞安市"},
                {"金华市","婺城区","金东区","义乌市","东阳市"}
        });
        put("江苏省", new String[][]{
                {"南京市","玄武区","秦淮区","鼓楼区","建邺区","江宁区","雨花台区"},
                {"苏州市","姑苏区","吴中区","相城区","工业园区","吴江区"},
                {"无锡市","梁溪区","锡山区","惠山区","滨湖区","新吴区"},
                {"常州市","天宁区","钟楼区","新北区","武进区"}
        });
        put("四川省", new String[][]{
                {"成都市","锦江区","青羊区","金牛区","武侯区","成华区","高新区","天府新区"},
                {"绵阳市","涪城区","游仙区","安州区"},
                {"宜宾市","翠屏区","南溪区","叙州区"}
        });
        put("湖北省", new String[][]{
                {"武汉市","江汉区","武昌区","洪山区","汉阳区","江岸区","东湖高新区"},
                {"宜昌市","西陵区","伍家岗区","夷陵区"},
                {"襄阳市","襄城区","樊城区","襄州区"}
        });
        put("陕西省", new String[][]{
                {"西安市","碑林区","雁塔区","新城区","莲湖区","未央区","高新区"},
                {"咸阳市","秦都区","渭城区","杨陵区"}
        });
        put("福建省", new String[][]{
                {"福州市","鼓楼区","台江区","仓山区","晋安区","马尾区"},
                {"厦门市","思明区","湖里区","集美区","海沧区"},
                {"泉州市","鲤城区","丰泽区","洛江区","晋江市"}
        });
        put("湖南省", new String[][]{
                {"长沙市","芙蓉区","天心区","岳麓区","开福区","雨花区","望城区"},
                {"株洲市","天元区","荷塘区","芦淞区"},
                {"岳阳市","岳阳楼区","云溪区","君山区"}
        });
        put("重庆市", new String[][]{
                {"重庆市","渝中区","江北区","南岸区","九龙坡区","渝北区","沙坪坝区","巴南区"}
        });
    }

    /**
     * The first element of each group is the city and the rest are its districts. A five-element
     * group becomes one city with four districts. Null or empty groups are skipped, and a group
     * holding only a city gets an empty district array. A repeated city within a province
     * overwrites the earlier one, and a repeated province replaces its whole city map.
     */
    private static void put(String province, String[][] groups) {
        Map<String, String[]> cities = new LinkedHashMap<String, String[]>();
        if (groups != null) {
            for (String[] g : groups) {
                if (g == null || g.length == 0) continue;
                String city = g[0];
                String[] districts = g.length > 1 ? Arrays.copyOfRange(g, 1, g.length) : new String[0];
                cities.put(city, districts);
            }
        }
        TREE.put(province, cities);
    }

    public static List<String> getProvinces() {
        // Returns a copy, so callers can change the list without altering TREE's keys.
        return new ArrayList<String>(TREE.keySet());
    }

    /** 该省的市列表；未知省份返回空列表。 */
    public static List<String> getCities(String province) {
        Map<String, String[]> cities = TREE.get(province);
        if (cities == null) return new ArrayList<String>();
        return new ArrayList<String>(cities.keySet());
    }

    /** 该市的区县列表；未知省份或城市返回空列表。 */
    public static List<String> getDistricts(String province, String city) {
        Map<String, String[]> cities = TREE.get(province);
        if (cities == null) return new ArrayList<String>();
        String[] d = cities.get(city);
        if (d == null) return new ArrayList<String>();
        // Copying into a new ArrayList makes the list resizable. It also keeps edits from writing
        // through into the stored array, which the view from Arrays.asList alone would do.
        return new ArrayList<String>(Arrays.asList(d));
    }
}
