/*
 * Scans a text for entries of a fixed word table, splits the hits into banned words (no
 * replacement) and sensitive words (with a replacement), and derives a risk score, a risk label
 * and an auto-cleaned draft. The entry point is check. It walks the table from the longest word to
 * the shortest and claims character positions in a per-call boolean mask, so a shorter word inside
 * an already matched longer one is not counted again. The merged hits then feed clean, which
 * rewrites the text longest word first, and the scoring rules. The length-sorted table is built
 * once in the class initializer; each call to check otherwise works only on its own locals and
 * Result.
 */
package com.zallania.app.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 违禁词 / 敏感词检测器
 *
 * 输入一段文案，输出：命中的违禁词与敏感词清单、风险等级、
 * 风险评分，以及一段自动清洗后的候选草稿。
 *
 * 等级定义：
 *  - 违禁词（无替换词）：必须删除
 *  - 敏感词（带替换词）：建议改为替换词
 */
public final class ComplianceChecker {

    /** 风险等级 */
    public static final int LEVEL_SENSITIVE = 1;   // 敏感词：建议优化
    /**
     * The level comes only from the table: an empty third column gives LEVEL_BANNED, anything else
     * gives LEVEL_SENSITIVE.
     */
    public static final int LEVEL_BANNED = 2;      // 违禁词：必改

    /** 检测命中：包含命中的词、所属分类、命中次数、建议替换 */
    public static class Hit {
        /**
         * Key of the hit; check merges all counted occurrences of one table word into a single
         * Hit.
         */
        public String word;
        public String type;       // 分类
        public String replacement;// 建议替换词，空字符串表示应删除
        public int level;         // LEVEL_*
        /**
         * Starts at 1 for the first match, and check bumps it for each further non-overlapping
         * occurrence. The risk score ignores it and counts distinct words only.
         */
        public int count;
        public String advice;

        Hit(String w, String t, String r, int l) {
            word = w; type = t; replacement = r; level = l; count = 1;
            // Banned hits get a fixed delete advice, while sensitive ones quote the replacement,
            // so replacement must already be assigned, which the statement above does.
            advice = l == LEVEL_BANNED
                    ? "违禁词，必须删除（该说法无合规替代，保留可能被平台下架或被市监处罚）"
                    : "敏感词，建议改为「" + replacement + "」";
        }
    }

    /** 单次检测结果 */
    public static class Result {
        /**
         * Both lists keep the insertion order of the merged map, which follows the length-sorted
         * table rather than the position in the text.
         */
        public final List<Hit> banned = new ArrayList<>();   // 违禁词（必改）
        public final List<Hit> sensitive = new ArrayList<>(); // 敏感词（建议优化）
        public String cleanedText = ""; // 自动清洗（替换+删除+连标点修复）后的候选草稿
        public String riskLabel;   // 风险等级显示文本
        /**
         * Stays 0 for null or blank input, because check returns before scoring.
         */
        public int riskScore;      // 风险评分 0(安全)~100(高风险)
        public boolean isClean() { return banned.isEmpty() && sensitive.isEmpty(); }
        /**
         * Counts distinct words, not occurrences; Hit.count holds the occurrences.
         */
        public int totalHits() { return banned.size() + sensitive.size(); }
    }

    // 通用词库：每条 {词, 分类, 替换词或空}，替换词为空即为违禁词
    private static final String[][] WORDS = {
        // ============ 极限用语（必删）============
        {"国家级","极限用语",""}, {"世界级","极限用语",""}, {"最高级","极限用语",""},
        {"最高端","极限用语",""}, {"最先进","极限用语",""}, {"最顶级","极限用语",""},
        {"全国第一","极限用语",""}, {"全球第一","极限用语",""}, {"世界第一","极限用语",""},
        {"全城第一","极限用语",""}, {"销量第一","极限用语",""}, {"排名第一","极限用语",""},
        {"第一品牌","极限用语",""}, {"第一名","极限用语",""}, {"独一无二","极限用语",""},
        {"绝无仅有","极限用语",""}, {"史无前例","极限用语",""}, {"前无古人","极限用语",""},
        {"空前绝后","极限用语",""}, {"无与伦比","极限用语",""}, {"无可比拟","极限用语",""},
        {"无所不能","极限用语",""}, {"举世无双","极限用语",""}, {"天下第一","极限用语",""},
        {"宇宙第一","极限用语",""}, {"史上最强","极限用语",""}, {"史上最低","极限用语",""},
        {"史上最好","极限用语",""},
        // ---- 最低价极限 ----
        {"全网最低","极限用语",""}, {"全网最便宜","极限用语",""}, {"全城最低","极限用语",""},
        {"最低价","极限用语",""}, {"最便宜","极限用语",""}, {"最划算","极限用语",""},
        {"最受欢迎","极限用语",""}, {"最流行","极限用语",""}, {"最畅销","极限用语",""},
        // ---- 品牌地位虚假 ----
        {"领导品牌","极限用语",""}, {"领袖品牌","极限用语",""}, {"创领品牌","极限用语",""},
        {"缔造者","极限用语",""}, {"开创者","极限用语",""}, {"发明者","极限用语",""},
        {"独家首发","极限用语",""}, {"独家秘方","极限用语",""}, {"祖传秘方","极限用语",""},
        // ---- 百分百承诺 ----
        {"万能","极限用语",""}, {"绝对","极限用语",""}, {"百分百","极限用语",""},
        {"100%","极限用语",""}, {"永久","极限用语",""}, {"终身","极限用语",""},
        {"极致","极限用语",""}, {"终极","极限用语",""},

        // ============ 功效/医疗声称（必删）============
        {"包治百病","医疗功效",""}, {"药到病除","医疗功效",""}, {"治疗","医疗功效",""},
        {"治愈","医疗功效",""}, {"根治","医疗功效",""}, {"疗效","医疗功效",""},
        {"药效","医疗功效",""}, {"治病","医疗功效",""}, {"抗癌","医疗功效",""},
        {"防癌","医疗功效",""}, {"消炎","医疗功效",""}, {"杀菌消毒","医疗功效",""},
        {"降血压","医疗功效",""}, {"降血糖","医疗功效",""}, {"降血脂","医疗功效",""},
        {"排毒养颜","医疗功效",""}, {"排毒","医疗功效",""}, {"解毒","医疗功效",""},
        {"壮阳","医疗功效",""}, {"丰胸","医疗功效",""}, {"生发","医疗功效",""},
        {"祛疤","医疗功效",""}, {"美白祛斑","医疗功效",""}, {"无副作用","医疗功效",""},
        {"纯天然无添加","医疗功效",""}, {"特效","医疗功效",""}, {"药膳功效","医疗功效",""},
        {"养生功效","医疗功效",""}, {"提高免疫力","医疗功效",""}, {"增强抵抗力","医疗功效",""},

        // ============ 虚假承诺（必删）============
        {"保证有效","虚假承诺",""}, {"100%有效","虚假承诺",""}, {"绝对有效","虚假承诺",""},
        {"包赚","虚假承诺",""}, {"稳赚","虚假承诺",""}, {"稳赢","虚假承诺",""},
        {"零风险","虚假承诺",""}, {"无风险","虚假承诺",""}, {"一夜暴富","虚假承诺",""},
        {"月入过万","虚假承诺",""}, {"日赚千元","虚假承诺",""}, {"躺赚","虚假承诺",""},
        {"高额回报","虚假承诺",""}, {"投资理财","虚假承诺",""}, {"保本保息","虚假承诺",""},

        // ============ 违法经营（必删）============
        {"代开发票","违法经营",""}, {"代办证件","违法经营",""}, {"办证","违法经营",""},
        {"高利贷","违法经营",""}, {"套现","违法经营",""}, {"洗钱","违法经营",""},
        {"传销","违法经营",""}, {"赌博","违法经营",""}, {"博彩","违法经营",""},
        {"刷单","违法经营",""}, {"刷好评","违法经营",""}, {"买好评","违法经营",""},
        {"水军","违法经营",""}, {"走私","违法经营",""}, {"三无产品","违法经营",""},
        {"假一赔十","违法经营",""},

        // ============ 封建迷信（必删）============
        {"开光","封建迷信",""}, {"辟邪","封建迷信",""}, {"转运","封建迷信",""},
        {"招财进宝","封建迷信",""}, {"消灾","封建迷信",""}, {"改命","封建迷信",""},
        {"算命","封建迷信",""}, {"风水宝地","封建迷信",""},

        // ============ 极限倾向（敏感，建议替换）============
        {"最好吃","极限倾向","很好吃"}, {"最好喝","极限倾向","很好喝"},
        {"最好用","极限倾向","很好用"}, {"最好的","极限倾向","很不错的"},
        {"最好","极限倾向","很棒"}, {"最优","极限倾向","优选"},
        {"最强","极限倾向","很能打"}, {"最火","极限倾向","很热门"},
        {"最新","极限倾向","新款"}, {"最大","极限倾向","较大"},
        {"顶级","极限倾向","高品质"}, {"顶尖","极限倾向","优秀"},
        {"极品","极限倾向","优质"}, {"第一","极限倾向","领先"},
        {"唯一","极限倾向","少见"}, {"独家","极限倾向","特色"},
        {"首选","极限倾向","推荐"}, {"首家","极限倾向","较早开设"},
        {"首个","极限倾向","较早推出"}, {"权威","极限倾向","专业"},
        {"官方指定","极限倾向","合作"}, {"国际品质","极限倾向","品质出众"},
        {"完美","极限倾向","出色"}, {"彻底","极限倾向","充分"},
        {"必须","极限倾向","建议"}, {"一定","极限倾向","通常"},
        {"肯定","极限倾向","大概率"},

        // ============ 促销红线（敏感，建议替换）============
        {"免费送","促销红线","到店可领"}, {"免费领","促销红线","到店可领"},
        {"免费吃","促销红线","到店可享"}, {"免费","促销红线","到店可享"},
        {"0元购","促销红线","低门槛体验"}, {"零元购","促销红线","低门槛体验"},
        {"白送","促销红线","赠送"}, {"不花钱","促销红线","低成本"},
        {"倒贴","促销红线","让利"}, {"亏本","促销红线","让利"},
        {"亏损促销","促销红线","让利活动"}, {"跳楼价","促销红线","优惠价"},
        {"血亏","促销红线","大幅让利"}, {"清仓甩卖","促销红线","换季优惠"},
        {"清仓","促销红线","换季优惠"}, {"甩卖","促销红线","优惠"},
        {"秒杀","促销红线","限时特惠"}, {"抢购","促销红线","选购"},
        {"疯抢","促销红线","热销"}, {"最后一天","促销红线","活动收尾"},
        {"仅此一次","促销红线","阶段性活动"}, {"错过再等一年","促销红线","近期难得"},
        {"限量抢","促销红线","数量有限"}, {"史无前例的优惠","促销红线","力度不小的优惠"},

        // ============ 平台引流（敏感，建议替换）============
        {"加微信","平台引流","关注官方账号"}, {"微信号","平台引流","官方账号"},
        {"加V","平台引流","关注官方账号"}, {"vx","平台引流","官方账号"},
        {"VX","平台引流","官方账号"}, {"扫码加","平台引流","扫码关注"},
        {"私信我","平台引流","留言咨询"}, {"私聊","平台引流","留言咨询"},
        {"电话联系","平台引流","在线咨询"},
        {"点击链接","平台引流","查看详情"}, {"点我下单","平台引流","查看详情"},
        {"点赞关注","平台引流","喜欢可以留意一下"}, {"求关注","平台引流","欢迎留意"},
        {"转发抽奖","平台引流","互动有礼"}, {"集赞","平台引流","互动有礼"},
        {"返现","平台引流","优惠回馈"}, {"返利","平台引流","优惠回馈"},
        {"内部价","平台引流","会员价"}, {"内部渠道","平台引流","官方渠道"},
        {"代购","平台引流","代为选购"},

        // ============ 夸张表述（敏感，建议替换）============
        {"疯了","夸张表述","很惊喜"}, {"逆天","夸张表述","很出色"},
        {"神器","夸张表述","好帮手"}, {"秒变","夸张表述","快速变得"},
        {"暴瘦","夸张表述","身材管理"}, {"暴富","夸张表述","收入提升"},
        {"打脸","夸张表述","反差"}, {"吊打","夸张表述","优于"},
        {"碾压","夸张表述","领先于"}, {"绝杀","夸张表述","亮点"},
        {"炸裂","夸张表述","惊艳"}, {"爆炸","夸张表述","惊喜"},
        {"上头","夸张表述","很吸引人"}, {"无脑冲","夸张表述","值得一试"},
        {"闭眼入","夸张表述","值得一试"}, {"跪求","夸张表述","推荐"},
        {"哭了","夸张表述","很感动"},
    };

    // 按词长降序：长词优先避免子串误吞（如"最好吃"要比"最好"先匹配）
    private static final String[][] ORDERED;
    static {
        // Sorts a copy so WORDS keeps its category order for the size methods; the copy shares the
        // same inner arrays.
        String[][] sorted = Arrays.copyOf(WORDS, WORDS.length);
        Arrays.sort(sorted, new Comparator<String[]>() {
            @Override public int compare(String[] a, String[] b) {
                // Descending by word length. Arrays.sort on objects is stable, so words of equal
                // length keep their table order.
                return b[0].length() - a[0].length();
            }
        });
        ORDERED = sorted;
    }

    /** 不可实例化 */
    private ComplianceChecker() {}

    /** 词库总大小 */
    public static int dictSize() { return WORDS.length; }

    /** 违禁词总数（不含敏感词） */
    public static int bannedDictSize() {
        int n = 0;
        // An empty replacement column marks a banned entry, the same test check uses to pick the
        // level.
        for (String[] w : WORDS) if (w[2].isEmpty()) n++;
        return n;
    }

    /** 敏感词总数（含可替换建议） */
    public static int sensitiveDictSize() { return WORDS.length - bannedDictSize(); }

    /** 对一段文案执行全词库检测 */
    public static Result check(String text) {
        Result r = new Result();
        // Blank input returns an empty Result labelled safe, with score 0 and no hits.
        if (text == null || text.trim().isEmpty()) {
            r.cleanedText = "";
            r.riskLabel = "安全";
            return r;
        }
        Map<String, Hit> merged = new LinkedHashMap<>();
        // 已占用区间，避免子串重复
        boolean[] used = new boolean[text.length()];
        for (String[] w : ORDERED) {
            String word = w[0];
            int start = 0;
            while (true) {
                int idx = text.indexOf(word, start);
                if (idx < 0) break;
                // Advances by one rather than by the word length, so a rejected overlapping match
                // still lets the search try the very next position.
                start = idx + 1;
                // Any overlap with an earlier claim drops the whole occurrence, so partial matches
                // are never counted.
                if (overlaps(used, idx, word.length())) continue;
                mark(used, idx, word.length());
                Hit h = merged.get(word);
                if (h == null) {
                    // The first counted occurrence creates the Hit, taking its category and
                    // replacement from the table row; later ones only raise count.
                    h = new Hit(word, w[1], w[2], w[2].isEmpty() ? LEVEL_BANNED : LEVEL_SENSITIVE);
                    merged.put(word, h);
                } else {
                    h.count++;
                }
            }
        }
        for (Hit h : merged.values()) {
            if (h.level == LEVEL_BANNED) r.banned.add(h);
            else r.sensitive.add(h);
        }
        // 自动清洗：违禁词删除，敏感词替换
        r.cleanedText = clean(text, merged.values());
        // 评分：违禁词 ×20 + 敏感词 ×6，封顶 100
        r.riskScore = Math.min(100, r.banned.size() * 20 + r.sensitive.size() * 6);
        // 等级
        if (r.banned.size() > 0) r.riskLabel = "高风险";
        else if (r.sensitive.size() >= 5) r.riskLabel = "中风险";
        else if (r.sensitive.size() > 0) r.riskLabel = "低风险";
        else r.riskLabel = "安全";
        // Scoring example: 3 banned and 8 sensitive words give 60 + 48 = 108, capped to 100 and
        // labelled high risk, because any banned word decides the label. With 0 banned and 5
        // sensitive words the score is 30 and the label is medium risk.
        return r;
    }

    /**
     * String.replace is literal and changes every occurrence of each hit word, so an entry like
     * 100% needs no regex escaping.
     */
    private static String clean(String text, Collection<Hit> hits) {
        // 长词优先替换避免子串被破坏
        List<Hit> sorted = new ArrayList<>(hits);
        sorted.sort(new Comparator<Hit>() {
            @Override public int compare(Hit a, Hit b) {
                // Longest first. With the hits 全国第一 and 最好吃 on "全国第一，最好吃", the banned word is
                // removed first, then 最好吃 becomes 很好吃, leaving "，很好吃". The leading comma is
                // stripped below, giving "很好吃".
                return b.word.length() - a.word.length();
            }
        });
        String r = text;
        for (Hit h : sorted) {
            String target = h.word;
            // Banned words are deleted outright; their stored replacement is already empty, so
            // this only makes the rule explicit.
            String replacement = h.level == LEVEL_BANNED ? "" : h.replacement;
            r = r.replace(target, replacement);
        }
        // 连续空格收敛，标点去重，去开头残留标点
        r = r.replaceAll("[ \\t]{2,}", " ");
        // Only repeats of the same mark collapse, so "！！！" becomes "！", while a mixed pair like
        // "，。" stays.
        r = r.replaceAll("([，,、。！!？?；;])\\1+", "$1");
        // Leading commas and semicolons are removed before trimming, so punctuation that follows
        // leading whitespace is kept.
        r = r.replaceAll("^[，,、；;]+", "").trim();
        return r;
    }

    private static boolean overlaps(boolean[] used, int start, int len) {
        // Scans only the span from start up to start + len, also bounded by the mask length.
        for (int i = start; i < start + len && i < used.length; i++) {
            if (used[i]) return true;
        }
        return false;
    }

    /**
     * Claims the span so that later, shorter words cannot match inside it.
     */
    private static void mark(boolean[] used, int start, int len) {
        for (int i = start; i < start + len && i < used.length; i++) {
            used[i] = true;
        }
    }
}
