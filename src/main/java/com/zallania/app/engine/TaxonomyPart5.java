package com.zallania.app.engine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** 业务母分类参考(5) */
public class TaxonomyPart5 {

    /**
     * Each key is a category name mapped to exactly eight tags. put replaces any list already
     * stored under that key, so when several parts install into the same map, a repeated name
     * keeps only the last list written.
     */
    public static void install(Map<String, List<String>> map) {
        // Lists from Arrays.asList are fixed-size: elements can be set, but add or remove throws
        // UnsupportedOperationException. Copy a list before growing it.
        map.put("婚庆策划", Arrays.asList("统筹", "流程", "督导", "定制", "预算", "省心", "执行", "专属"));
        map.put("婚宴酒店", Arrays.asList("宴会厅", "菜品", "场地", "泊车", "住宿", "一站式", "气派", "体面"));
        map.put("司仪主持", Arrays.asList("主持", "串词", "风格", "控场", "定制", "专业", "氛围", "可靠"));
        map.put("婚礼跟拍", Arrays.asList("纪实", "双机", "快剪", "精修", "航拍", "当日", "记忆", "专业"));
        // Many tags recur across categories ("定制", "省心", "专业", "打卡"), so one tag alone cannot
        // identify a category.
        map.put("喜糖礼盒", Arrays.asList("定制", "口味", "包装", "伴手", "设计", "档次", "体面", "心意"));
        map.put("婚纱礼服租售", Arrays.asList("主纱", "秀禾", "租借", "改衣", "试纱", "款式", "定制", "殿堂"));
        map.put("婚礼布置", Arrays.asList("花艺", "背景", "路引", "灯光", "主题", "搭建", "氛围", "出片"));
        map.put("按摩店", Arrays.asList("全身", "肩颈", "足底", "手法", "力道", "私密", "放松", "会员"));
        map.put("推拿馆", Arrays.asList("经络", "颈椎", "腰椎", "中医", "松解", "调理", "疗程", "安心"));
        map.put("采耳店", Arrays.asList("采耳", "洗眼", "头疗", "放松", "无菌", "舒适", "沉浸式", "解压"));
        map.put("温泉汗蒸", Arrays.asList("泡池", "汗蒸", "休息", "餐饮", "私密", "亲子", "度假", "放松"));
        map.put("艾灸馆", Arrays.asList("艾灸", "温灸", "驱寒", "调理", "中医", "养生", "疗程", "安心"));
        map.put("拔罐刮痧", Arrays.asList("拔罐", "刮痧", "经络", "祛湿", "松解", "中医", "调理", "舒适"));
        map.put("头疗馆", Arrays.asList("头皮", "洗头", "按摩", "放松", "中式", "舒适", "助眠", "解压"));
        map.put("养生会所", Arrays.asList("综合", "调理", "私密", "套餐", "疗程", "会员", "安静", "疗愈"));
        map.put("香薰SPA", Arrays.asList("精油", "香薰", "全身", "疗愈", "私密", "躺椅", "套餐", "放松"));
        map.put("共享办公", Arrays.asList("工位", "会议室", "注册", "网络", "打印", "社群", "灵活", "低成本"));
        map.put("律师咨询", Arrays.asList("合同", "股权", "纠纷", "婚姻", "刑事", "顾问", "专业", "保密"));
        map.put("财税代理", Arrays.asList("记账", "报税", "注册", "审计", "合规", "顾问", "省心", "专业"));
        map.put("会展服务", Arrays.asList("搭建", "展位", "执行", "物料", "策划", "落地", "统筹", "可靠"));
        map.put("翻译服务", Arrays.asList("文件", "同传", "口译", "语种", "专业", "保密", "快捷", "准确"));
        map.put("商标注册", Arrays.asList("查询", "申报", "设计", "驳回复审", "知识产权", "顾问", "省心", "专业"));
        map.put("人事代理", Arrays.asList("招聘", "社保", "薪酬", "外包", "灵活", "合规", "省心", "专业"));
        map.put("秘书服务", Arrays.asList("接电", "行政", "差旅", "文书", "虚拟", "外包", "灵活", "高效"));
        map.put("摄影棚租赁", Arrays.asList("场地", "灯光", "器材", "搭建", "拍摄", "日租", "专业", "便捷"));
        map.put("资质代办", Arrays.asList("许可", "批文", "加急", "合规", "顾问", "省心", "专业", "高效"));
        map.put("Livehouse", Arrays.asList("现场", "乐队", "演出", "站票", "酒水", "氛围", "潮", "打卡"));
        map.put("小剧场", Arrays.asList("话剧", "脱口秀", "即兴", "喜剧", "沉浸", "近场", "共鸣", "打卡"));
        map.put("展览馆", Arrays.asList("当代", "摄影", "个展", "群展", "导览", "安静", "审美", "打卡"));
        map.put("画廊", Arrays.asList("油画", "国画", "版画", "收藏", "定制", "展览", "审美", "雅"));
        map.put("文创店", Arrays.asList("手作", "联名", "盲盒", "文具", "礼物", "设计", "潮", "打卡"));
        map.put("美术馆", Arrays.asList("展陈", "当代", "导览", "安静", "审美", "打卡", "公共", "免费"));
        map.put("棋院", Arrays.asList("围棋", "象棋", "对弈", "少儿", "联赛", "名师", "静心", "思维"));
        map.put("剧场", Arrays.asList("演出", "戏曲", "儿童剧", "音乐会", "座位", "氛围", "文化", "打卡"));
    }
}
