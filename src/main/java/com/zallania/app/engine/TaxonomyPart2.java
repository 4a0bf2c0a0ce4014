package com.zallania.app.engine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Adds one batch of category-to-tag entries to a map that the caller owns and passes in.
 */
public class TaxonomyPart2 {

  /**
   * Writes into t in place and returns nothing, so t must be non-null and mutable. Each put
   * replaces any list already stored under the same key, so whichever install call runs last wins
   * for shared keys. Every list holds exactly eight tags.
   */
  public static void install(Map<String, List<String>> t) {
    // Arrays.asList gives fixed-size lists, so later add or remove on these values throws
    // UnsupportedOperationException, while set still works. Copy a list before growing it.
    t.put("眼镜店", Arrays.asList("验光", "镜框", "镜片", "品牌", "免费", "配镜", "学生", "售后"));
    t.put("家居用品店", Arrays.asList("收纳", "厨具", "小家电", "香氛", "质感", "实用", "新品", "搭配"));
    t.put("文具店", Arrays.asList("本册", "画笔", "办公", "学生", "礼盒", "新品", "实用", "会员"));
    t.put("户外用品店", Arrays.asList("帐篷", "徒步", "登山", "装备", "租赁", "专业", "会员", "打卡"));
    t.put("潮玩店", Arrays.asList("盲盒", "手办", "联名", "限量", "新品", "收藏", "打卡", "会员"));
    t.put("化妆品集合店", Arrays.asList("大牌", "小样", "平价", "试用", "新品", "折扣", "会员", "护肤"));
    t.put("二手店", Arrays.asList("回收", "寄卖", "验货", "实惠", "包包", "数码", "潮牌", "可信"));
    t.put("生鲜超市", Arrays.asList("新鲜", "平价", "每日特惠", "社区", "配送", "品质", "溯源", "当日"));
    t.put("洗衣店", Arrays.asList("干洗", "水洗", "熨烫", "皮具", "会员", "快洗", "洁净", "取送"));
    t.put("家政服务", Arrays.asList("保洁", "做饭", "收纳", "钟点", "月嫂", "靠谱", "上门", "安心"));
    t.put("家电维修", Arrays.asList("空调", "冰箱", "洗衣机", "上门", "透明", "持证", "快修", "质保"));
    t.put("管道疏通", Arrays.asList("马桶", "地漏", "下水道", "上门", "快速", "透明", "无破坏", "应急"));
    t.put("开锁换锁", Arrays.asList("上门", "无损", "备案", "快速", "智能锁", "安心", "24h", "靠谱"));
    t.put("搬家服务", Arrays.asList("打包", "搬运", "长途", "钢琴", "靠谱", "估价", "细致", "省心"));
    t.put("快递驿站", Arrays.asList("代收", "代寄", "社区", "便捷", "24h", "取件", "便宜", "近"));
    t.put("照相馆", Arrays.asList("证件照", "形象照", "精修", "亲子", "结婚照", "快取", "自然", "专业"));
    t.put("干洗店", Arrays.asList("西装", "羊绒", "皮草", "熨烫", "会员", "洁净", "取送", "细致"));
    t.put("缝纫改衣", Arrays.asList("改裤脚", "缝补", "定制", "织补", "细致", "快速", "便宜", "手工"));
    t.put("保洁开荒", Arrays.asList("新房", "深度", "擦窗", "家电清洗", "细致", "靠谱", "套餐", "省心"));
    t.put("月嫂中介", Arrays.asList("持证", "经验", "面试", "月子", "育儿", "靠谱", "安心", "口碑"));
    t.put("房产中介", Arrays.asList("租房", "买卖", "带看", "评估", "免佣", "靠谱", "透明", "专业"));
    t.put("废品回收", Arrays.asList("上门", "旧家电", "纸皮", "金属", "高价", "环保", "快捷", "透明"));
    t.put("跑腿代购", Arrays.asList("代买", "代送", "排队", "快速", "就近", "便宜", "省心", "靠谱"));
    t.put("打印复印", Arrays.asList("图文", "快印", "装订", "扫描", "上门", "快速", "便宜", "便捷"));
    t.put("婚介所", Arrays.asList("实名", "相亲", "红娘", "匹配", "靠谱", "牵线", "私密", "真诚"));
    t.put("宠物托运", Arrays.asList("航空", "上门", "检疫", "稳妥", "专业", "安心", "跟踪", "可靠"));
    t.put("健身房", Arrays.asList("自由力量", "私教", "团体课", "有氧", "体测", "淋浴", "储物", "会员"));
    t.put("瑜伽馆", Arrays.asList("哈他", "空中", "普拉提", "孕产", "冥想", "小班", "私教", "疗愈"));
    t.put("游泳馆", Arrays.asList("恒温", "自由泳", "私教", "亲子", "长训", "救生", "水质", "会员"));
    t.put("舞蹈室", Arrays.asList("爵士", "韩舞", "拉丁", "形体", "成品舞", "小班", "演出", "成人"));
    t.put("攀岩馆", Arrays.asList("抱石", "速度", "线路", "教练", "装备", "团建", "解压", "亲子"));
    t.put("搏击馆", Arrays.asList("泰拳", "巴西柔术", "散打", "体能", "实战", "减脂", "自信", "释放"));
    t.put("羽毛球馆", Arrays.asList("场地预订", "教练", "双打", "联赛", "羽毛球", "夜场", "社交", "会员"));
    t.put("篮球培训", Arrays.asList("运球", "投篮", "战术", "中考", "联赛", "私教", "团队", "自信"));
    t.put("太极养生", Arrays.asList("太极", "八段锦", "养生", "慢节奏", "中老年", "气沉", "静心", "社群"));
    t.put("骑行俱乐部", Arrays.asList("公路车", "团骑", "长途", "装备", "维修", "社交", "打卡", "赛事"));
    t.put("普拉提", Arrays.asList("核心", "器械", "康复", "塑形", "小班", "私教", "体态", "疗愈"));
    t.put("少儿体适能", Arrays.asList("感统", "平衡", "协调", "趣味", "体能", "自信", "成长", "安全"));
  }
}
