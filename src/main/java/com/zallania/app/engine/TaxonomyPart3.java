package com.zallania.app.engine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Taxonomy — Part 3: 服务业 · 健康医疗 · 住宿出行
 */
public class TaxonomyPart3 {

    /**
     * Adds the service, health and lodging/travel categories, each mapped to exactly eight tags.
     * The map must be non-null and mutable. put replaces any entry already under the same key, so
     * if another part installs the same category, whichever install runs last wins.
     */
    public static void install(Map<String, List<String>> map) {
        // Arrays.asList gives fixed-size lists: callers may set elements, but add or remove throws
        // UnsupportedOperationException. Tags repeat across categories (for example "打卡" and
        // "安心"), so a tag does not identify one category.
        map.put("私教工作室", Arrays.asList("一对一", "定制", "康复", "减脂", "增肌", "体测", "私密", "高效"));
        map.put("滑雪场", Arrays.asList("滑雪", "教练", "装备租赁", "亲子", "度假", "雪道", "冬令营", "打卡"));
        map.put("射箭馆", Arrays.asList("反曲弓", "复合弓", "教练", "靶道", "解压", "团建", "联赛", "亲子"));
        map.put("美甲美容", Arrays.asList("款式", "延长", "晕染", "手足护理", "穿戴甲", "日式", "无菌", "打卡"));
        map.put("美发店", Arrays.asList("剪裁", "染发", "烫发", "头皮护理", "设计", "会员", "造型", "预约"));
        map.put("皮肤管理", Arrays.asList("清洁", "补水", "焕肤", "敏感肌", "仪器", "无菌", "定制", "疗程"));
        map.put("美睫店", Arrays.asList("嫁接", "款式", "自然", "持久", "无菌", "舒适", "定型", "打卡"));
        map.put("SPA会所", Arrays.asList("全身", "精油", "香薰", "私密", "躺椅", "疗愈", "套餐", "会员"));
        map.put("纹绣店", Arrays.asList("半永久", "眉", "眼线", "唇", "自然", "无菌", "定妆", "设计"));
        map.put("化妆造型", Arrays.asList("新娘", "妆面", "跟妆", "写真", "舞台", "定制", "试妆", "跟拍"));
        map.put("养发馆", Arrays.asList("防脱", "头皮", "生发", "护理", "理疗", "中式", "疗程", "安心"));
        map.put("脱毛中心", Arrays.asList("冰点", "私密", "无痛", "疗程", "卫生", "预约", "季节", "安心"));
        map.put("美妆培训", Arrays.asList("化妆", "技巧", "小班", "就业", "实操", "风格", "跟妆", "创业"));
        // Health and medical categories start here.
        map.put("中医馆", Arrays.asList("把脉", "针灸", "方剂", "调理", "体质", "膏方", "养生", "辨证"));
        map.put("口腔诊所", Arrays.asList("洁牙", "种植", "正畸", "补牙", "儿牙", "无菌", "拍片", "预约"));
        map.put("眼科诊所", Arrays.asList("验光", "配镜", "近视防控", "OK镜", "干眼", "检查", "少儿", "专业"));
        map.put("体检中心", Arrays.asList("套餐", "入职", "深度", "报告解读", "预约", "快捷", "早筛", "VIP"));
        map.put("理疗馆", Arrays.asList("颈椎", "腰椎", "推拿", "艾灸", "恢复", "疼痛", "疗程", "安心"));
        map.put("药店", Arrays.asList("处方", "非处方", "送药", "医保", "咨询", "常备", "24h", "健康"));
        map.put("针灸推拿", Arrays.asList("经络", "穴位", "肩颈", "腰椎", "松解", "中医", "调理", "安心"));
        map.put("康复中心", Arrays.asList("术后", "运动损伤", "理疗", "评估", "训练", "器械", "随访", "专业"));
        map.put("心理咨询", Arrays.asList("情绪", "焦虑", "亲子", "婚恋", "职场", "一对一", "保密", "专业"));
        map.put("助听器验配", Arrays.asList("测听", "验配", "调试", "售后", "中老年", "专业", "试戴", "安心"));
        // Lodging and travel categories start here.
        map.put("酒店", Arrays.asList("大床房", "早餐", "会员", "行政", "会议室", "健身房", "前台24h", "停车"));
        map.put("民宿", Arrays.asList("院落", "在地", "主人", "厨房", "景观", "亲子", "拍照", "慢生活"));
        map.put("青年旅舍", Arrays.asList("多人间", "社交", "公共厨房", "便宜", "背包客", "打卡", "书吧", "交友"));
        map.put("公寓出租", Arrays.asList("长租", "拎包入住", "洗衣机", "独立卫", "月付", "商圈", "安静", "管家"));
        map.put("钟点房", Arrays.asList("休息", "短时", "干净", "私密", "便捷", "便宜", "过渡", "安心"));
        map.put("度假村", Arrays.asList("温泉", "亲子", "泳池", "餐饮", "景观", "度假", "团建", "套餐"));
        map.put("客栈", Arrays.asList("古风", "院落", "在地", "慢", "茶席", "拍照", "安静", "人情味"));
        map.put("旅行社", Arrays.asList("跟团", "定制", "签证", "机票", "酒店", "路线", "地接", "售后"));
        map.put("景区门票", Arrays.asList("门票", "套票", "免排队", "亲子", "研学", "夜游", "联票", "预约"));
        map.put("露营地", Arrays.asList("帐篷", "天幕", "烧烤", "亲子", "星空", "宠物友好", "水电", "打卡"));
        map.put("研学旅行", Arrays.asList("非遗", "自然", "历史", "动手", "亲子", "课程", "安全", "成长"));
        map.put("亲子游", Arrays.asList("乐园", "场馆", "酒店", "套餐", "省心", "互动", "拍照", "记忆"));
        map.put("周边游", Arrays.asList("短线", "自驾", "古镇", "山水", "美食", "周末", "小众", "轻松"));
        map.put("户外拓展", Arrays.asList("团建", "攀岩", "溯溪", "协作", "教练", "破冰", "户外", "成长"));
        map.put("租车服务", Arrays.asList("自驾", "异地还车", "日租", "保险", "车型多", "便捷", "接送", "安心"));
    }
}
