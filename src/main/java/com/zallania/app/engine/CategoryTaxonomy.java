package com.zallania.app.engine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoryTaxonomy {

    public static final Map<String, String[]> SUBS = new LinkedHashMap<>();

    public static final Map<String, String[]> P_FEAT;
    public static final Map<String, String[]> P_SCENE;
    public static final Map<String, String[]> P_ANGLE;

    public static final Map<String, String[]> C_FEAT;
    public static final Map<String, String[]> C_SCENE;
    public static final Map<String, String[]> C_ANGLE;

    private static final Map<String, String[]> CHILD_DENY;

    private static final String[] FALLBACK_FEAT;
    private static final String[] FALLBACK_SCENE;
    private static final String[] FALLBACK_ANGLE;

    public static final Map<String, List<String>> CHILD_ATTR;
    public static final String[] ALL_CHILDREN;

    static {
        P_FEAT = new LinkedHashMap<>(); P_SCENE = new LinkedHashMap<>(); P_ANGLE = new LinkedHashMap<>();
        C_FEAT = new LinkedHashMap<>(); C_SCENE = new LinkedHashMap<>(); C_ANGLE = new LinkedHashMap<>();
        CHILD_DENY = new LinkedHashMap<>();
        CHILD_ATTR = new LinkedHashMap<>();

        parent("餐饮", new String[]{"中餐厅", "快餐便当", "奶茶店", "咖啡店", "火锅店", "烧烤店", "烘焙甜品", "酒吧", "小吃摊", "日料店", "甜品店", "西餐厅", "轻食沙拉", "饮品店", "面馆", "麻辣烫", "私房菜", "海鲜排档", "夜宵大排档", "冰淇淋店", "蛋糕店", "粥铺", "卤味熟食", "包子铺"},
            new String[]{"{C}的招牌{A}，一口就记住", "{A}是这家{C}的回头率担当"},
            new String[]{"下班约上朋友来{C}吃{A}", "周末带家人来{C}尝尝{A}"},
            new String[]{"从一份{A}讲这家{C}的用心", "{A}背后，是{C}的烟火气"});
        parent("休闲娱乐", new String[]{"KTV", "足浴", "会所", "娃娃机店", "电玩城", "台球厅", "密室逃脱", "剧本杀", "桌游馆", "网咖", "轰趴馆", "棋牌室", "私人影院", "电竞馆", "VR体验馆", "蹦床公园", "真人CS", "手工坊", "派对屋", "射箭馆"},
            new String[]{"{C}的{A}，玩一次就上瘾", "{A}拉满，这家{C}很会玩"},
            new String[]{"周末约上好友来{C}体验{A}", "团建聚会选{C}，{A}全包"},
            new String[]{"用{A}讲清{C}的快乐", "一场{A}，看懂{C}为什么火"});
        parent("教育培训", new String[]{"课外辅导", "早教中心", "乐器培训", "美术培训", "舞蹈培训", "体育培训", "语言培训", "考研培训", "公考培训", "留学中介", "书法培训", "编程培训", "围棋培训", "口才培训", "托管班", "夏令营", "成人教育", "职业培训", "游泳培训", "烘焙培训", "美妆培训"},
            new String[]{"{C}的{A}，进步看得见", "{A}是这家{C}的看家本领"},
            new String[]{"放学后来{C}上一节{A}", "周末的{C}，{A}课堂很热闹"},
            new String[]{"从{A}讲{C}怎么教", "家长口碑里的{C}：{A}"});
        parent("零售购物", new String[]{"服装店", "鞋包店", "数码店", "便利店", "美妆店", "首饰珠宝", "书店", "花店", "礼品店", "零食店", "玩具店", "眼镜店", "家居用品店", "文具店", "户外用品店", "潮玩店", "化妆品集合店", "二手店", "生鲜超市"},
            new String[]{"{C}上新{A}，款款都好挑", "{A}是这家{C}的人气款"},
            new String[]{"逛街顺路走进{C}，挑一件{A}", "给自己选份{A}，就来{C}"},
            new String[]{"用{A}讲{C}的选品眼光", "{C}的{A}，买过都说值"});
        parent("生活服务", new String[]{"洗衣店", "家政服务", "家电维修", "管道疏通", "开锁换锁", "搬家服务", "快递驿站", "照相馆", "干洗店", "缝纫改衣", "保洁开荒", "月嫂中介", "房产中介", "废品回收", "跑腿代购", "打印复印", "婚介所", "宠物托运"},
            new String[]{"{C}的{A}，省心又靠谱", "{A}做得好，街坊都找这家{C}"},
            new String[]{"家里有事，一个电话叫{C}来{A}", "忙碌的一天，交给{C}的{A}"},
            new String[]{"从{A}讲{C}的专业", "一次{A}，看见{C}的细心"});
        parent("运动健身", new String[]{"健身房", "瑜伽馆", "游泳馆", "舞蹈室", "攀岩馆", "搏击馆", "羽毛球馆", "篮球培训", "太极养生", "骑行俱乐部", "普拉提", "少儿体适能", "私教工作室", "滑雪场"},
            new String[]{"{C}的{A}，练得开心有效果", "{A}是这家{C}的王牌课程"},
            new String[]{"下班后来{C}练一场{A}", "周末约伙伴去{C}试试{A}"},
            new String[]{"用{A}讲{C}的训练方法", "坚持{A}，{C}陪你变更好"});
        parent("丽人美容", new String[]{"美甲美容", "美发店", "皮肤管理", "美睫店", "SPA会所", "纹绣店", "化妆造型", "养发馆", "脱毛中心"},
            new String[]{"{C}的{A}，精致看得见", "{A}做得细，这家{C}很懂美"},
            new String[]{"约会前来{C}做个{A}", "给自己放个假，去{C}享受{A}"},
            new String[]{"从{A}讲{C}的手艺", "一次{A}，爱上这家{C}"});
        parent("医疗健康", new String[]{"中医馆", "口腔诊所", "眼科诊所", "体检中心", "理疗馆", "药店", "针灸推拿", "康复中心", "心理咨询", "助听器验配"},
            new String[]{"{C}的{A}，专业让人放心", "{A}规范细致，是{C}的本分"},
            new String[]{"身体有小困扰，来{C}做{A}", "定期来{C}，{A}更安心"},
            new String[]{"从{A}讲{C}的专业与耐心", "{C}科普：关于{A}"});
        parent("酒店住宿", new String[]{"酒店", "民宿", "青年旅舍", "公寓出租", "钟点房", "度假村", "客栈"},
            new String[]{"{C}的{A}，住得舒心", "{A}是这家{C}的亮点"},
            new String[]{"出差旅行，落脚{C}享受{A}", "周末来{C}住一晚，体验{A}"},
            new String[]{"从{A}讲{C}的住宿体验", "住过才懂{C}的{A}"});
        parent("旅游出行", new String[]{"旅行社", "景区门票", "露营地", "研学旅行", "亲子游", "周边游", "户外拓展", "租车服务", "导游服务"},
            new String[]{"{C}的{A}，出行更省心", "{A}安排妥当，这家{C}很专业"},
            new String[]{"假期跟着{C}去体验{A}", "说走就走，{C}帮你搞定{A}"},
            new String[]{"用{A}讲一段{C}的旅程", "{C}的{A}，玩过都推荐"});
        parent("汽车服务", new String[]{"汽车维修", "汽车美容", "洗车店", "二手车行", "充电桩", "车险代理", "汽车改装", "代驾服务", "轮胎店", "行车记录仪"},
            new String[]{"{C}的{A}，车主都放心", "{A}透明靠谱，是这家{C}的招牌"},
            new String[]{"周末开车来{C}做{A}", "爱车有需要，{C}的{A}随时在"},
            new String[]{"从{A}讲{C}的专业", "车主口碑里的{C}：{A}"});
        parent("宠物", new String[]{"宠物店", "宠物医院", "宠物美容", "宠物寄养", "宠物摄影", "宠物训练", "猫咖", "爬宠店", "宠物殡葬"},
            new String[]{"{C}的{A}，毛孩子喜欢", "{A}贴心周到，这家{C}懂宠物"},
            new String[]{"带毛孩子来{C}体验{A}", "出门在外，{C}的{A}让人安心"},
            new String[]{"从{A}讲{C}对毛孩子的用心", "铲屎官都在聊的{C}：{A}"});
        parent("亲子母婴", new String[]{"母婴店", "托育中心", "婴儿游泳", "童装店", "孕婴摄影", "产后恢复", "月子餐"},
            new String[]{"{C}的{A}，宝妈都说好", "{A}安全放心，是这家{C}的坚持"},
            new String[]{"带宝宝来{C}体验{A}", "新手爸妈的好帮手：{C}的{A}"},
            new String[]{"从{A}讲{C}的细心", "宝妈口碑里的{C}：{A}"});
        parent("家居装修", new String[]{"家具店", "建材市场", "装修公司", "灯饰店", "窗帘店", "全屋定制", "门锁五金", "智能家居", "厨卫洁具", "地毯店"},
            new String[]{"{C}的{A}，让家更好住", "{A}做工扎实，是这家{C}的底气"},
            new String[]{"装修新家，来{C}看看{A}", "周末逛{C}，挑选{A}"},
            new String[]{"从{A}讲{C}的品质", "住进新家才懂{C}的{A}"});
        parent("婚庆", new String[]{"婚纱摄影", "婚庆策划", "婚宴酒店", "司仪主持", "婚礼跟拍", "喜糖礼盒", "婚纱礼服租售", "婚礼布置"},
            new String[]{"{C}的{A}，把幸福定格", "{A}用心，这家{C}懂仪式感"},
            new String[]{"筹备婚礼，找{C}安排{A}", "人生大日子，交给{C}的{A}"},
            new String[]{"从{A}讲{C}的浪漫", "新人口碑里的{C}：{A}"});
        parent("养生按摩", new String[]{"按摩店", "推拿馆", "采耳店", "温泉汗蒸", "艾灸馆", "拔罐刮痧", "头疗馆", "养生会所", "香薰SPA"},
            new String[]{"{C}的{A}，一身轻松", "{A}手法到位，这家{C}回头客多"},
            new String[]{"累了一周，来{C}做个{A}", "下班后去{C}放松，{A}超解乏"},
            new String[]{"从{A}讲{C}的养生之道", "做过{A}，才懂{C}的好"});
        parent("商务服务", new String[]{"共享办公", "律师咨询", "财税代理", "会展服务", "翻译服务", "商标注册", "人事代理", "秘书服务", "摄影棚租赁", "资质代办"},
            new String[]{"{C}的{A}，高效又专业", "{A}省心省力，企业都找这家{C}"},
            new String[]{"创业路上，{C}帮你搞定{A}", "公司有需要，{C}的{A}随时在"},
            new String[]{"从{A}讲{C}的专业服务", "老板口碑里的{C}：{A}"});
        parent("文化艺术", new String[]{"Livehouse", "小剧场", "展览馆", "画廊", "文创店", "美术馆", "棋院", "剧场"},
            new String[]{"{C}的{A}，值得细细品味", "{A}有质感，这家{C}很有格调"},
            new String[]{"周末去{C}感受{A}", "约上同好来{C}看{A}"},
            new String[]{"从{A}讲{C}的艺术气息", "文艺青年都爱的{C}：{A}"});

        child("火锅店", new String[]{"牛油锅底现炒，麻辣鲜香", "鲜切牛肉当天到店", "秘制蘸料台随意搭配"},
            new String[]{"冬夜围炉，一锅红汤暖到心里", "朋友聚会，边涮边聊到深夜"},
            new String[]{"讲一锅好汤底的讲究", "鲜切肉的新鲜从哪里来"});
        child("咖啡店", new String[]{"精品豆每日现磨", "手冲单品风味分明", "拉花细腻一杯一景"},
            new String[]{"工作日的早晨，来一杯醒神", "午后靠窗，一杯咖啡一本书"},
            new String[]{"讲一颗豆子的烘焙故事", "第三空间的松弛感"});

        CHILD_DENY.put("火锅店", new String[]{"清淡", "冷餐"});
        CHILD_DENY.put("轻食沙拉", new String[]{"油炸", "高热量"});
        CHILD_DENY.put("药店", new String[]{"包治百病", "根治"});
        CHILD_DENY.put("口腔诊所", new String[]{"无痛保证", "百分百"});

        FALLBACK_FEAT = new String[]{"{C}的{A}，值得专程来一趟", "{A}是这家{C}的特色"};
        FALLBACK_SCENE = new String[]{"有空来{C}体验{A}", "约上朋友去{C}感受{A}"};
        FALLBACK_ANGLE = new String[]{"从{A}讲这家{C}", "{C}的{A}，体验过都说好"};

        List<String> all = new ArrayList<>();
        for (String[] children : SUBS.values()) all.addAll(java.util.Arrays.asList(children));
        ALL_CHILDREN = all.toArray(new String[0]);
    }

    private static void parent(String name, String[] children, String[] feat, String[] scene, String[] angle) {
        SUBS.put(name, children);
        P_FEAT.put(name, feat); P_SCENE.put(name, scene); P_ANGLE.put(name, angle);
    }

    private static void child(String name, String[] feat, String[] scene, String[] angle) {
        C_FEAT.put(name, feat); C_SCENE.put(name, scene); C_ANGLE.put(name, angle);
    }

    private CategoryTaxonomy() {}

    // Collects the per-child attribute lists from every taxonomy part into CHILD_ATTR.
    public static void init() {
        LinkedHashMap<String, List<String>> m = new LinkedHashMap<>();
        TaxonomyPart0.install(m);
        TaxonomyPart1.install(m);
        TaxonomyPart2.install(m);
        TaxonomyPart3.install(m);
        TaxonomyPart4.install(m);
        TaxonomyPart5.install(m);
        CHILD_ATTR.putAll(m);
    }

    // ---------------- parent / child resolution ----------------

    public static String getParentOf(String category) {

        // A null category has no parent, so isFood also returns false for it.
        if (category == null) {
            return null;
        }

        // Scans SUBS in insertion order, so a child listed under several parents resolves to the
        // first one.
        for (Map.Entry<String, String[]> entry : SUBS.entrySet()) {

            for (String child : entry.getValue()) {
                if (child.equals(category)) {
                    return entry.getKey();
                }
            }
        }

        return null;
    }

    public static boolean isFood(String category) {
        return "\u9910\u996e".equals(getParentOf(category));
    }

    public static String[] getSubs(String parent) {
        String[] s = SUBS.get(parent);
        // Returns the array held in SUBS itself, so changes made by a caller show up in SUBS.
        return s == null ? new String[0] : s;
    }

    public static String[] getAllChildren() {
        return ALL_CHILDREN;
    }

    public static boolean containsDeniedWord(String category, String user) {

        if (user == null) {
            return false;
        }

        String[] deny = CHILD_DENY.get(category);
        if (deny == null) {
            return false;
        }

        for (String w : deny) {
            // Plain substring match, so a deny word also matches inside longer words.
            if (user.contains(w)) {
                return true;
            }
        }

        return false;
    }

    // ---------------- build CatData for a category ----------------

    public static TemplateLibrary.CatData buildCatData(String category) {

        // Any entry in C_FEAT takes the direct path, and the C_SCENE and C_ANGLE values are passed
        // as they are, including null.
        String[] f = C_FEAT.get(category);
        if (f != null) {
            return buildDirect(f, C_SCENE.get(category), C_ANGLE.get(category), category);
        }

        String parent = getParentOf(category);

        String[] fp;
        String[] sp;
        String[] ap;

        if (parent != null) {
            fp = P_FEAT.get(parent);
            sp = P_SCENE.get(parent);
            ap = P_ANGLE.get(parent);
        } else {
            fp = FALLBACK_FEAT;
            sp = FALLBACK_SCENE;
            ap = FALLBACK_ANGLE;
        }

        List<String> attrs = CHILD_ATTR.get(category);
        // Using the category as its own single attribute keeps attrs non-empty, which the modulo
        // indexing in buildFromBank depends on.
        if (attrs == null || attrs.isEmpty()) {
            attrs = new ArrayList<>();
            attrs.add(category);
        }

        return buildFromBank(fp, sp, ap, attrs, category);
    }

    private static TemplateLibrary.CatData buildDirect(String[] feat, String[] scene, String[] angle, String category) {

        List<String> attrs = CHILD_ATTR.get(category);
        if (attrs == null || attrs.isEmpty()) {
            attrs = new ArrayList<>();
            attrs.add(category);
        }

        String[] attr = attrs.toArray(new String[0]);

        return new TemplateLibrary.CatData(
            feat,
            scene,
            attr,
            angle
        );
    }

    private static TemplateLibrary.CatData buildFromBank(
        String[] fp, String[] sp, String[] ap,
        List<String> attrs, String category
    ) {

        // fp, sp and ap must be non-empty. With 5 attrs, the feature slots take attributes 1, 4,
        // 2, 0, 3, 1, 4, 2. The different strides spread attribute choice across features, scenes
        // and angles.
        String[] feat = new String[8];
        for (int i = 0; i < 8; i++) {
            String t = fp[i % fp.length];
            String sub = attrs.get((i * 3 + 1) % attrs.size());
            feat[i] = fill(t, category, sub);
        }

        String[] scene = new String[4];
        for (int i = 0; i < 4; i++) {
            String t = sp[i % sp.length];
            String sub = attrs.get((i * 5 + 2) % attrs.size());
            scene[i] = fill(t, category, sub);
        }

        String[] angle = new String[4];
        for (int i = 0; i < 4; i++) {
            String t = ap[i % ap.length];
            String sub = attrs.get((i * 4 + 3) % attrs.size());
            angle[i] = fill(t, category, sub);
        }

        String[] attrArr = attrs.toArray(new String[0]);

        return new TemplateLibrary.CatData(feat, scene, attrArr, angle);
    }

    // Replaces the {C} (category) and {A} (attribute) placeholders in a template.
    private static String fill(String tpl, String category, String sub) {

        if (tpl == null) {
            return "";
        }

        // {C} is replaced first, so a category that contains "{A}" also has that text replaced by
        // the attribute.
        String r = tpl.replace("{C}", category == null ? "" : category);
        r = r.replace("{A}", sub == null ? "" : sub);

        return r;
    }
}
