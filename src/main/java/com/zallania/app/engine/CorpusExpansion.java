package com.zallania.app.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the extra corpus buckets from CorpusPart0, 1, 3, 4 and the WeChat endings below, and
 * merges them into TemplateLibrary. take() turns a bucket into an array (empty if absent).
 */
public class CorpusExpansion {
    private CorpusExpansion(){}
    /**
     * Missing buckets become empty arrays, so mergeCorpus always receives eleven non-null arrays.
     */
    private static String[] take(Map<String,List<String>> b,String k){
        List<String> l=b.get(k); return l==null?new String[0]:l.toArray(new String[0]);
    }
    public static void expand(){
        Map<String,List<String>> buckets = new HashMap<String,List<String>>();
        // The linked map keeps entries in the order the parts add them, and the parts install in
        // ascending order, the WeChat endings between CorpusPart1 and CorpusPart3.
        Map<String,String[]> templates = new LinkedHashMap<String,String[]>();
        CorpusPart0.install(buckets,templates); CorpusPart1.install(buckets,templates);
        installWxEndings(buckets); CorpusPart3.install(buckets,templates); CorpusPart4.install(buckets,templates);
        TemplateLibrary.mergeCorpus(
            take(buckets,"DY_HOOKS_X"),take(buckets,"DY_CTA_X"),take(buckets,"DY_TAGS_X"),
            take(buckets,"XHS_HOOKS_X"),take(buckets,"XHS_ENDINGS_X"),take(buckets,"WX_HOOKS_X"),
            take(buckets,"WX_ENDINGS_X"),take(buckets,"DP_ENV_X"),take(buckets,"DP_SERVICE_X"),
            take(buckets,"GP_HOOKS_X"),take(buckets,"CM_OPENERS_X"), templates);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 微信朋友圈文案结尾
    // ─────────────────────────────────────────────────────────────────────────
    /**
     * Supplies a fixed pool of Chinese closing lines for promotional WeChat Moments posts about a
     * local shop, each line meant to be appended after the body of a post. The pool lives inside a
     * static method rather than a static field, so each call builds a fresh array. No state is kept
     * between calls, and nothing needs to be set up or called in any order before using it. Entries
     * mix a few recurring stock phrases. Some join two phrases with a full-width comma. Others attach
     * a practical aside, such as delivery, membership points or opening hours, inside full-width
     * parentheses.
     */
    private static String[] wxEndings() {
        // A new array is built on every call, so a caller may shuffle or overwrite entries without
        // affecting later calls. The cost is one allocation of the whole pool per call. The
        // literal is never empty and holds no null entries, so an index reduced modulo its length
        // always lands on a real string. For example, index 0 gives "冲就完事了，到店秒下单". The same short
        // phrases, like "冲就完事了", recur across many entries. Picking two entries at random can
        // therefore still produce overlapping wording.
        return new String[] {
            "冲就完事了，到店秒下单",
            "错过真的会遗憾，老顾客办了会员卡",
            "真心推荐，不喜勿喷（冲就完事了）",
            "工作日也座无虚席，错过真的会遗憾",
            "这条朋友圈仅自己可见怕被问爆，打工人的续命站",
            "这条朋友圈仅自己可见怕被问爆（营业到凌晨两点不打烊）",
            "老板是个较真的人，趁还没火赶紧去",
            "趁还没火赶紧去，朋友圈被问爆",
            "体验完立刻拉了三个朋友，出片率直接拉满",
            "冲就完事了（周边三公里免费配送）",
            "体验完开始安利全公司，体验完立刻拉了三个朋友",
            "钱包表示很受伤但心很开心，实力比名字还实在",
            "钱包表示很受伤但心很开心，钱包瘦了心却满了",
            "真心推荐，不喜勿喷，工作日也座无虚席",
            "信我的准没错，理智当场报废",
            "本地论坛年年上榜，趁还没火赶紧去",
            "真心推荐，不喜勿喷，第一眼就睁大眼睛",
            "本地人从小用到大，好物这件事我不允许你不知道",
            "街坊定点光顾，已设为常去",
            "体验完立刻拉了三个朋友，本地论坛年年上榜",
            "趁还没火赶紧去（人均不到五十体验拉满）",
            "闭眼冲不踩雷，冲就完事了",
            "钱包表示很受伤但心很开心（营业到凌晨两点不打烊）",
            "错过真的会遗憾，本地论坛年年上榜",
            "品质用心看得到，体验完立刻拉了三个朋友",
            "体验完立刻拉了三个朋友，点评区清一色好评",
            "趁还没火赶紧去（团购二维码就在收银台）",
            "信我的准没错（团购二维码就在收银台）",
            "体验完立刻拉了三个朋友，好到邻居来打听",
            "体验完开始安利全公司，信我的准没错",
            "点评区清一色好评，钱包表示很受伤但心很开心",
            "外地朋友指定要来，这条朋友圈仅自己可见怕被问爆",
            "冲就完事了（团购二维码就在收银台）",
            "趁还没火赶紧去，惊喜得眉毛跳舞",
            "体验完立刻拉了三个朋友，尽兴来尽兴走",
            "钱包表示很受伤但心很开心，均价感人体验管够",
            "冲就完事了（门口可免费存包）",
            "朋友圈被问爆，这条朋友圈仅自己可见怕被问爆",
            "真心推荐，不喜勿喷（下雨天进店送热姜茶）",
            "周末不排队算我输，已设为常去",
            "隔壁邻居都种草，已设为常去",
            "这条朋友圈仅自己可见怕被问爆（悄悄码住别声张）",
            "出片率直接拉满，这条朋友圈仅自己可见怕被问爆",
            "这条朋友圈仅自己可见怕被问爆（招牌款每天限量三十份）",
            "这条朋友圈仅自己可见怕被问爆，待客有底气不跌份",
            "趁还没火赶紧去（冲就完事了）",
            "信我的准没错，这一趟值回票价",
            "这条朋友圈仅自己可见怕被问爆（包间需提前一天预定）",
            "体验完立刻拉了三个朋友，体验被狠狠拿捏",
            "已设为常去（手慢无错过等下次）",
            "待客有底气不跌份，体验完立刻拉了三个朋友",
            "真心推荐，不喜勿喷，排队也要等",
            "信我的准没错（人均不到五十体验拉满）",
            "错过真的会遗憾（老顾客报手机号有惊喜）",
            "已设为常去，尽兴来尽兴走",
            "好物这件事我不允许你不知道，这一趟值回票价",
            "实力比名字还实在，错过真的会遗憾",
            "冲就完事了（带上最爱的人一起来）",
            "错过真的会遗憾，体验被狠狠拿捏",
            "信我的准没错（会员日积分翻倍）",
            "冲就完事了（会员日积分翻倍）",
            "隔壁邻居都种草，真心推荐，不喜勿喷",
            "已设为常去，回头客排起长队",
            "别家都不香了，钱包表示很受伤但心很开心",
            "好物这件事我不允许你不知道（人均不到五十体验拉满）",
            "好物这件事我不允许你不知道（招牌款每天限量三十份）",
            "第一眼就睁大眼睛，钱包表示很受伤但心很开心",
            "真心推荐，不喜勿喷（包场可办私享局）",
            "待客有底气不跌份，钱包表示很受伤但心很开心",
            "别家都不香了，这条朋友圈仅自己可见怕被问爆",
            "惊喜得眉毛跳舞，好物这件事我不允许你不知道",
            "理智当场报废，冲就完事了",
            "均价感人体验管够，错过真的会遗憾",
            "体验完立刻拉了三个朋友，体验过念念不忘",
            "体验过念念不忘，已设为常去",
            "信我的准没错，出片率直接拉满",
            "冲就完事了，本地人从小用到大",
            "钱包表示很受伤但心很开心，好到想给老板磕一个",
            "这条朋友圈仅自己可见怕被问爆，惊喜得眉毛跳舞",
            "工作日也座无虚席，已设为常去",
            "钱包表示很受伤但心很开心（配送也能送到家）",
            "真心推荐，不喜勿喷（营业到凌晨两点不打烊）",
            "这一趟值回票价，体验完立刻拉了三个朋友",
            "点评区清一色好评，错过真的会遗憾",
            "这条朋友圈仅自己可见怕被问爆，品质用心看得到",
            "品质用心看得到，信我的准没错",
            "重要日子就认这一家，真心推荐，不喜勿喷",
            "已设为常去，专程开车来打卡",
            "错过真的会遗憾（周末有驻唱别错过）",
            "趁还没火赶紧去，尽兴来尽兴走",
            "真心推荐，不喜勿喷，到店秒下单",
            "趁还没火赶紧去，钱包瘦了心却满了",
            "钱包表示很受伤但心很开心，体验完想打包带走",
            "信我的准没错，实力比名字还实在",
            "体验完立刻拉了三个朋友（会员日积分翻倍）",
            "尽兴来尽兴走，这条朋友圈仅自己可见怕被问爆",
            "闭眼冲不踩雷，这条朋友圈仅自己可见怕被问爆",
            "错过真的会遗憾，好到想给老板磕一个",
            "老板是个较真的人，真心推荐，不喜勿喷",
            "周末不排队算我输，趁还没火赶紧去",
            "已设为常去（冲就完事了）",
            "冲就完事了，回头客排起长队",
            "真心推荐，不喜勿喷，出片率直接拉满",
            "均价感人体验管够，钱包表示很受伤但心很开心",
            "冲就完事了（老顾客报手机号有惊喜）",
            "趁还没火赶紧去（门口可免费存包）",
            "真心推荐，不喜勿喷，街坊定点光顾",
            "趁还没火赶紧去（评论区聊聊你最爱的那一处）",
            "第一眼就睁大眼睛，冲就完事了",
            "趁还没火赶紧去，外地朋友指定要来",
            "周末不排队算我输，这条朋友圈仅自己可见怕被问爆",
            "冲就完事了（端午中秋照常营业）",
            "信我的准没错，本地论坛年年上榜",
            "街坊定点光顾，冲就完事了",
            "到店秒下单，冲就完事了",
            "趁还没火赶紧去，品质用心看得到",
            "真心推荐，不喜勿喷，点评区清一色好评",
            "冲就完事了，这一趟值回票价",
            "体验完想打包带走，已设为常去",
            "回头客排起长队，趁还没火赶紧去",
            "信我的准没错（工作日来人少体验更佳）",
            "点评区清一色好评，这条朋友圈仅自己可见怕被问爆",
            "真心推荐，不喜勿喷，别家都不香了",
            "周末不排队算我输，错过真的会遗憾",
            "已设为常去，朋友圈被问爆",
            "错过真的会遗憾，外地朋友指定要来",
            "别家都不香了，趁还没火赶紧去",
            "钱包表示很受伤但心很开心（宠物友好可带毛孩子）",
            "专程开车来打卡，这条朋友圈仅自己可见怕被问爆",
            "别家都不香了，冲就完事了",
            "本地论坛年年上榜，已设为常去",
            "错过真的会遗憾，到店秒下单",
            "打工人的续命站，冲就完事了",
            "钱包表示很受伤但心很开心，品质用心看得到",
        };
    }

    private static void installWxEndings(Map<String, List<String>> buckets) {
        buckets.computeIfAbsent("WX_ENDINGS_X", k -> new ArrayList<>()).addAll(Arrays.asList(wxEndings()));
    }
}
