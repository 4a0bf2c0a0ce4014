package com.zallania.app.engine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Holds one batch of category-to-tag entries; each key here is unique and every tag list holds
 * exactly eight entries.
 */
public class TaxonomyPart1 {
    /**
     * Fills the caller's map in place with put, so an existing entry under the same category key
     * is replaced rather than merged. A null map throws NullPointerException on the first put.
     */
    public static void install(Map<String, List<String>> t) {
        // Arrays.asList gives fixed-size lists. Callers may set elements, but add or remove throws
        // UnsupportedOperationException, so copy a list before growing it. Tags like 亲子 repeat
        // across categories, so a tag alone does not identify its category.
        t.put("VR体验馆", Arrays.asList("VR头显", "体感", "双人", "射击", "沉浸", "亲子", "密室", "潮玩"));
        t.put("蹦床公园", Arrays.asList("自由蹦床", "海绵池", "扣篮", "团建", "亲子", "运动", "打卡", "释放"));
        t.put("真人CS", Arrays.asList("镭射装备", "野战", "团队", "战术", "团建", "户外", "刺激", "研学"));
        t.put("手工坊", Arrays.asList("陶艺", "流体熊", "香薰", "油画", "亲子", "体验", "成品带走", "打卡"));
        t.put("派对屋", Arrays.asList("生日布置", "气球", "主题", "K歌", "餐饮", "包场", "摄影", "轰趴"));
        t.put("射箭馆", Arrays.asList("专业弓", "教练", "靶道", "团建", "解压", "亲子", "联赛", "打卡"));
        t.put("课外辅导", Arrays.asList("一对一", "小班", "学情测评", "提分", "作业托管", "名师", "错题本", "规划"));
        t.put("早教中心", Arrays.asList("感统训练", "亲子课", "月龄分班", "玩中学", "测评", "托育", "亲子", "发育"));
        t.put("乐器培训", Arrays.asList("钢琴", "吉他", "架子鼓", "考级", "一对一", "演出", "乐理", "陪练"));
        t.put("美术培训", Arrays.asList("创意画", "素描", "国画", "考级", "写生", "亲子", "展览", "审美"));
        t.put("舞蹈培训", Arrays.asList("中国舞", "街舞", "芭蕾", "考级", "演出", "形体", "少儿", "成人"));
        t.put("体育培训", Arrays.asList("篮球", "足球", "羽毛球", "体能", "中考体育", "私教", "联赛", "健康"));
        t.put("语言培训", Arrays.asList("口语", "雅思", "少儿英语", "成人", "外教", "小班", "情景", "出国"));
        t.put("考研培训", Arrays.asList("政治", "英语", "专业课", "集训", "答疑", "模考", "规划", "寄宿"));
        t.put("公考培训", Arrays.asList("行测", "申论", "面试", "刷题", "模考", "师资", "协议", "上岸"));
        t.put("留学中介", Arrays.asList("选校", "文书", "签证", "背景提升", "语培", "规划", "申请", "行前"));
        t.put("书法培训", Arrays.asList("硬笔", "软笔", "楷书", "考级", "静心", "亲子", "展览", "审美"));
        t.put("编程培训", Arrays.asList("Scratch", "Python", "信息奥赛", "机器人", "逻辑思维", "项目", "竞赛", "少儿"));
        t.put("围棋培训", Arrays.asList("级位", "段位", "对弈", "思维", "静心", "少儿", "联赛", "名师"));
        t.put("口才培训", Arrays.asList("演讲", "主持", "朗诵", "自信", "表达", "少儿", "演出", "逻辑"));
        t.put("托管班", Arrays.asList("作业辅导", "接送", "午餐", "午睡", "安全", "习惯", "阅读", "延时"));
        t.put("夏令营", Arrays.asList("军事", "研学", "户外", "独立", "情商", "运动", "社交", "成长"));
        t.put("成人教育", Arrays.asList("学历", "职业技能", "夜校", "考证", "线上", "线下", "灵活", "提升"));
        t.put("职业培训", Arrays.asList("会计", "设计", "IT", "考证", "就业", "实训", "师资", "推荐"));
        t.put("游泳培训", Arrays.asList("少儿", "成人", "自由泳", "私教", "救生", "恒温", "考级", "亲子"));
        t.put("烘焙培训", Arrays.asList("蛋糕", "面包", "裱花", "创业", "小班", "实操", "配方", "就业"));
        t.put("服装店", Arrays.asList("新款上架", "搭配推荐", "平价", "试穿", "会员折扣", "应季", "质感", "退换"));
        t.put("鞋包店", Arrays.asList("新款", "真皮", "搭配", "折扣", "会员", "养护", "潮流", "试穿"));
        t.put("数码店", Arrays.asList("新机", "以旧换新", "配件", "延保", "体验", "现货", "专业", "售后"));
        t.put("便利店", Arrays.asList("24小时", "鲜食", "便民", "社区", "外卖", "充值", "急用", "近"));
        t.put("母婴店", Arrays.asList("奶粉", "尿裤", "用品", "玩具", "服饰", "车床", "安全", "靠谱"));
        t.put("美妆店", Arrays.asList("大牌", "小样", "试用", "折扣", "会员", "新品", "护肤", "彩妆"));
        t.put("首饰珠宝", Arrays.asList("黄金", "钻石", "定制", "以旧换新", "证书", "婚嫁", "保值", "保养"));
        t.put("书店", Arrays.asList("新书", "教辅", "文创", "阅读区", "签售", "会员", "安静", "咖啡"));
        t.put("花店", Arrays.asList("鲜花", "花束", "绿植", "定制", "配送", "节日", "保鲜", "贺卡"));
        t.put("礼品店", Arrays.asList("创意", "节日", "定制", "包装", "伴手", "礼盒", "体面", "心意"));
        t.put("零食店", Arrays.asList("进口", "散称", "试吃", "会员", "新品", "囤货", "实惠", "解馋"));
        t.put("玩具店", Arrays.asList("益智", "潮玩", "盲盒", "积木", "亲子", "新品", "礼赠", "会员"));
    }
}
