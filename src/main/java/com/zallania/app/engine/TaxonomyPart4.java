package com.zallania.app.engine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Adds one block of category-to-keyword entries to the caller's map, with exactly eight keywords
 * per category. Keywords such as "安心" and "快捷" recur across categories, so a keyword alone does
 * not identify its category.
 */
public class TaxonomyPart4 {
    /**
     * Writes into m in place, so m must be non-null and modifiable. put replaces any list already
     * stored under the same category, so for a shared key the last install call to run wins.
     */
    public static void install(Map<String, List<String>> m) {
        // Arrays.asList returns fixed-size lists: set works, but add or remove throws
        // UnsupportedOperationException, so copy a list before growing it.
        m.put("导游服务", Arrays.asList("本地","私人","讲解","定制","小众","深度","省心","在地"));
        m.put("汽车维修", Arrays.asList("发动机","保养","故障","透明","持证","配件","质保","快捷"));
        m.put("汽车美容", Arrays.asList("精洗","打蜡","镀晶","内饰","贴膜","翻新","细节","亮泽"));
        m.put("洗车店", Arrays.asList("自助","无水","会员","快捷","内饰","打蜡","便宜","干净"));
        m.put("二手车行", Arrays.asList("收车","寄售","检测","透明","金融","质保","评估","靠谱"));
        m.put("充电桩", Arrays.asList("快充","车位","24h","扫码","便捷","地图","新能源","安心"));
        m.put("车险代理", Arrays.asList("比价","理赔","续保","便捷","顾问","返现","省心","专业"));
        m.put("汽车改装", Arrays.asList("合法","轮毂","包围","音响","性能","设计","备案","个性"));
        m.put("代驾服务", Arrays.asList("夜间","酒后代驾","司机","安全","快捷","便宜","靠谱","安心"));
        m.put("轮胎店", Arrays.asList("补胎","换胎","动平衡","四轮定位","品牌","快修","便宜","专业"));
        m.put("行车记录仪", Arrays.asList("安装","高清","夜视","停车监控","品牌","售后","便捷","安心"));
        m.put("宠物店", Arrays.asList("用品","粮食","零食","玩具","洗护","寄养","社交","安心"));
        m.put("宠物医院", Arrays.asList("问诊","疫苗","绝育","急诊","无菌","持证","影像","安心"));
        m.put("宠物美容", Arrays.asList("洗澡","造型","修剪","指甲","耳道","安抚","应激小","颜值"));
        m.put("宠物寄养", Arrays.asList("日间","过夜","监控","遛弯","互动","饮食","安心","干净"));
        m.put("宠物摄影", Arrays.asList("写真","生日","主题","跟拍","道具","精修","成品","打卡"));
        m.put("宠物训练", Arrays.asList("定点","随行","止吠","社交","服从","互动","专业","安心"));
        m.put("猫咖", Arrays.asList("猫咪","撸猫","饮品","安静","拍照","解压","惬意","社交"));
        m.put("爬宠店", Arrays.asList("爬行","守宫","蜥蜴","饲料","饲养","科普","小众","安心"));
        m.put("宠物殡葬", Arrays.asList("火化","纪念","仪式","温柔","告别","骨灰","安抚","尊重"));
        m.put("母婴店", Arrays.asList("奶粉","尿裤","用品","玩具","服饰","车床","安全","靠谱"));
        m.put("托育中心", Arrays.asList("全日","半日","安全","习惯","游戏","照护","营养","放心"));
        m.put("婴儿游泳", Arrays.asList("水疗","抚触","亲子","恒温","专业","安全","发育","开心"));
        m.put("童装店", Arrays.asList("纯棉","款式","应季","优惠","亲子装","品质","可爱","放心"));
        m.put("孕婴摄影", Arrays.asList("满月","百天","孕妇","亲子","主题","精修","定制","记忆"));
        m.put("产后恢复", Arrays.asList("盆底","塑形","通乳","修复","私密","专业","疗程","安心"));
        m.put("月子餐", Arrays.asList("营养","分阶段","清淡","配送","科学","定制","月子","安心"));
        m.put("家具店", Arrays.asList("沙发","床","定制","实木","软装","搭配","环保","送货"));
        m.put("建材市场", Arrays.asList("瓷砖","地板","卫浴","管材","五金","批发","齐全","便宜"));
        m.put("装修公司", Arrays.asList("设计","施工","全包","半包","监理","环保","透明","交付"));
        m.put("灯饰店", Arrays.asList("吊灯","氛围灯","智能","款式","定制","搭配","节能","安装"));
        m.put("窗帘店", Arrays.asList("遮光","纱帘","定制","测量","款式","搭配","环保","安装"));
        m.put("全屋定制", Arrays.asList("柜体","设计","收纳","环保","测量","交付","风格","省心"));
        m.put("门锁五金", Arrays.asList("智能锁","合页","滑轨","品牌","安装","安全","质保","便捷"));
        m.put("智能家居", Arrays.asList("智控","语音","安防","灯光","场景","安装","省心","科技"));
        m.put("厨卫洁具", Arrays.asList("马桶","花洒","橱柜","水槽","品牌","安装","节水","品质"));
        m.put("地毯店", Arrays.asList("材质","定制","清洗","款式","搭配","隔音","舒适","环保"));
        m.put("婚纱摄影", Arrays.asList("旅拍","内景","风格","精修","定制","跟拍","礼服","纪念"));
    }
}
