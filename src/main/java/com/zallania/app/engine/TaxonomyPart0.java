package com.zallania.app.engine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Fills a caller-supplied map with shop categories, each mapped to exactly eight descriptive tags.
 */
public class TaxonomyPart0 {
    /**
     * The map must be non-null and must accept put. Entries with these keys are replaced, and
     * other entries are left alone, so calling this twice just rewrites the same entries.
     */
    public static void install(Map<String, List<String>> map) {
        // Each value comes from Arrays.asList, so it is fixed-size: set works, but add or remove
        // throws UnsupportedOperationException. Tags repeat across categories (for example "老字号"
        // appears here and under "面馆"), so a lookup from tag to category can match several keys.
        map.put("中餐厅", Arrays.asList("招牌红烧肉","私密包厢","家宴宴请","现炒锅气","老字号","宴席","传承酱料","热腾米饭"));
        map.put("快餐便当", Arrays.asList("现炒套餐","出餐快","干净卫生","平价管饱","外卖便捷","午市特惠","家常味","自选小菜"));
        map.put("奶茶店", Arrays.asList("鲜奶茶底","真果现打","季节限定","加料自由","第二杯半价","打卡杯套","低糖选项","联名款"));
        map.put("咖啡店", Arrays.asList("手冲单品","精品豆","拉花","第三空间","冷萃","沙发区","豆单","自习友好"));
        map.put("火锅店", Arrays.asList("麻辣锅底","鲜切肉","秘制蘸料","等位福利","鸳鸯锅","毛肚","畅饮","聚餐首选"));
        map.put("烧烤店", Arrays.asList("炭火现烤","秘制腌料","夜宵招牌","精酿搭配","撸串","烤生蚝","下酒菜","路边烟火"));
        map.put("烘焙甜品", Arrays.asList("现烤面包","动物奶油","低糖甜点","生日蛋糕","欧包","下午茶","手作饼干","季节果挞"));
        map.put("酒吧", Arrays.asList("精酿啤酒","特调鸡尾酒","驻唱live","微醺氛围","威士忌","深夜食堂","小食拼盘","交友局"));
        map.put("小吃摊", Arrays.asList("街边烟火","现炸现煮","童年底味","人均十几","排队王","秘制酱","夜市招牌","一口满足"));
        map.put("日料店", Arrays.asList("刺身拼盘","寿司师傅","清酒","定食","居酒屋","海胆","匠心摆盘","安静雅座"));
        map.put("甜品店", Arrays.asList("现做舒芙蕾","芋圆","杨枝甘露","打卡颜值","低糖","季节果","堂食惬意","外卖盒"));
        map.put("西餐厅", Arrays.asList("牛排熟成","红酒配餐","烛光氛围","意面","惠灵顿","芝士现刨","约会圣地","套餐"));
        map.put("轻食沙拉", Arrays.asList("低卡沙拉","健身餐","高蛋白","热量明示","杂粮碗","冷压汁","减脂友好","周卡"));
        map.put("饮品店", Arrays.asList("鲜榨果汁","草本茶","气泡饮","大杯","买一赠一","季节限定","无糖选项","颜值杯"));
        map.put("面馆", Arrays.asList("现拉面条","骨汤底","浇头现炒","分量足","老字号","辣油","早点","宵夜"));
        map.put("麻辣烫", Arrays.asList("自选菜","骨汤麻辣","称斤计价","微辣中辣","麻酱","深夜食堂","蔬菜新鲜","暖胃"));
        map.put("私房菜", Arrays.asList("主理人菜单","预约制","家宴感","隐藏菜单","时令食材","小众","私密","口碑客"));
        map.put("海鲜排档", Arrays.asList("生猛海鲜","现捞现做","白灼","蒜蓉粉丝","冰啤","夜市","平价","鲜活"));
        map.put("夜宵大排档", Arrays.asList("炒粉","烧烤","啤酒","深夜烟火","下酒","热闹","路边","宵夜王"));
        map.put("冰淇淋店", Arrays.asList("现制冰淇淋","低糖","季节口味","华夫筒","打卡","第二份","童趣","堂食"));
        map.put("蛋糕店", Arrays.asList("定制蛋糕","动物奶油","生日","现烤","低糖","礼盒","预约","颜值"));
        map.put("粥铺", Arrays.asList("皮蛋瘦肉","现熬","夜宵","暖胃","早点","清淡","小菜","养生"));
        map.put("卤味熟食", Arrays.asList("卤水","真空","下酒","外卖","老汤","社区","佐餐","回购"));
        map.put("包子铺", Arrays.asList("现包","鲜肉","早点","热气","社区","实惠","豆浆","排队"));
        // Unlike the other keys, this one is in Latin letters, so lookups must use this exact
        // casing.
        map.put("KTV", Arrays.asList("隔音包厢","海量曲库","欢唱套餐","精酿果盘","下午场","会员卡","派对房","麦克风"));
        map.put("足浴", Arrays.asList("专业技师","中药泡脚","穴位按摩","肩颈松解","私密包厢","会员卡","艾草","养生"));
        map.put("会所", Arrays.asList("高端包厢","雪茄吧","商务接待","私厨","红酒窖","管家服务","私密","会员制"));
        map.put("娃娃机店", Arrays.asList("正版公仔","抓力可调","新手礼","潮玩","盲盒","兑换区","打卡","亲子"));
        map.put("电玩城", Arrays.asList("街机","赛车模拟","投篮机","彩票机","亲子区","电玩","抓娃娃","会员"));
        map.put("台球厅", Arrays.asList("专业球桌","斯诺克","中式八球","陪练","联赛","下午场","饮品","社交"));
        map.put("密室逃脱", Arrays.asList("沉浸剧情","NPC演绎","多主题","恐怖","解谜","团队","机关","打卡"));
        map.put("剧本杀", Arrays.asList("沉浸本","情感本","硬核推理","DM主持","换装","多车","社交","复盘"));
        map.put("桌游馆", Arrays.asList("百款桌游","剧本","陪玩","狼人杀","团建","饮品","包场","新手友好"));
        map.put("网咖", Arrays.asList("高配电脑","电竞椅","小时计费","饮品","包间","赛事","开黑","外设"));
        map.put("轰趴馆", Arrays.asList("整栋独栋","K歌台球","泳池","团建","生日","自助","包场","派对"));
        map.put("棋牌室", Arrays.asList("自动麻将","私密包厢","茶歇","棋牌","约局","干净","计时","社交"));
        map.put("私人影院", Arrays.asList("沙发包厢","海量片源","情侣座","投影","零食","私密","约会","包场"));
        map.put("电竞馆", Arrays.asList("职业设备","赛事直播","战队房","训练","开黑","解说","会员","外设"));
    }
}
