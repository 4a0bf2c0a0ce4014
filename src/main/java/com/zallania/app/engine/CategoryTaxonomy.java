/*
 * Keeps a fixed two-level taxonomy of shop categories (parents and their children), with Chinese
 * sentence templates and per-child tag lists, and turns a child category into a
 * TemplateLibrary.CatData. The static initializer registers each parent with its children and
 * three template pairs (feature, scene, angle), gives two children their own literal sentences,
 * and stores denied words and generic fallback templates. The tag lists in CHILD_ATTR are loaded
 * only when init() runs, so init() should be called before buildCatData for tags to take effect.
 * buildCatData prefers a child's own sentences, and otherwise fills the parent's or the fallback
 * templates' {C} and {A} placeholders with the category and its tags. The lookup helpers all read
 * the same insertion-ordered maps.
 */
package com.zallania.app.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static and filled once, when the class is first initialised. The constructor is
 * private, so the class is only used through its static methods and fields.
 */
public class CategoryTaxonomy {

    /**
     * Maps a parent name to its child names. It is initialised at its declaration, which runs
     * before the static block because it comes first in the text, so the parent() calls below can
     * write into it. Insertion order follows the parent() calls, and that order fixes both the
     * order of ALL_CHILDREN and the search order of getParentOf.
     */
    public static final Map<String, String[]> SUBS = new LinkedHashMap<>();

    /**
     * Keyed by parent name and filled by parent(). Each value holds two templates that use {C} for
     * the child category and {A} for one of its tags; buildFromBank cycles through them.
     */
    public static final Map<String, String[]> P_FEAT;
    public static final Map<String, String[]> P_SCENE;
    public static final Map<String, String[]> P_ANGLE;

    /**
     * Keyed by child name and filled by child() for only two children. These sentences contain no
     * placeholders, and buildDirect passes them on as they are.
     */
    public static final Map<String, String[]> C_FEAT;
    public static final Map<String, String[]> C_SCENE;
    public static final Map<String, String[]> C_ANGLE;

    /**
     * Child name to words that user text must not contain; read only by containsDeniedWord.
     */
    private static final Map<String, String[]> CHILD_DENY;

    /**
     * Templates used by buildCatData when a category is found under no parent in SUBS. Like the
     * parent templates, each has two entries with {C}/{A} placeholders.
     */
    private static final String[] FALLBACK_FEAT;
    private static final String[] FALLBACK_SCENE;
    private static final String[] FALLBACK_ANGLE;

    /**
     * Stays empty after class initialisation and is filled only by init(). Until then,
     * buildCatData gives every category a one-element tag list holding its own name.
     */
    public static final Map<String, List<String>> CHILD_ATTR;
    /**
     * Computed once at the end of the static block from SUBS, parent by parent in insertion order.
     * Changes made to SUBS later are not reflected here.
     */
    public static final String[] ALL_CHILDREN;

    static {
        // These assignments must come before the parent() and child() calls, since those helpers
        // put entries into these maps. A call made earlier would hit a null field.
        P_FEAT = new LinkedHashMap<>(); P_SCENE = new LinkedHashMap<>(); P_ANGLE = new LinkedHashMap<>();
        C_FEAT = new LinkedHashMap<>(); C_SCENE = new LinkedHashMap<>(); C_ANGLE = new LinkedHashMap<>();
        CHILD_DENY = new LinkedHashMap<>();
        CHILD_ATTR = new LinkedHashMap<>();

        // Each parent() call stores the child list and the three template pairs under the same
        // parent name. For example, 中餐厅 resolves to this entry through getParentOf.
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

        // buildCatData checks C_FEAT first, so these children skip the parent templates entirely.
        // child() writes all three maps together, which buildDirect relies on when it reads
        // C_SCENE and C_ANGLE without a null check.
        child("火锅店", new String[]{"牛油锅底现炒，麻辣鲜香", "鲜切牛肉当天到店", "秘制蘸料台随意搭配"},
            new String[]{"冬夜围炉，一锅红汤暖到心里", "朋友聚会，边涮边聊到深夜"},
            new String[]{"讲一锅好汤底的讲究", "鲜切肉的新鲜从哪里来"});
        child("咖啡店", new String[]{"精品豆每日现磨", "手冲单品风味分明", "拉花细腻一杯一景"},
            new String[]{"工作日的早晨，来一杯醒神", "午后靠窗，一杯咖啡一本书"},
            new String[]{"讲一颗豆子的烘焙故事", "第三空间的松弛感"});

        // Matched as substrings of user text, so any text containing 清淡 anywhere is flagged for
        // 火锅店.
        CHILD_DENY.put("火锅店", new String[]{"清淡", "冷餐"});
        CHILD_DENY.put("轻食沙拉", new String[]{"油炸", "高热量"});
        CHILD_DENY.put("药店", new String[]{"包治百病", "根治"});
        CHILD_DENY.put("口腔诊所", new String[]{"无痛保证", "百分百"});

        // Two entries each; with eight feature slots, buildFromBank alternates between them (index
        // i % 2).
        FALLBACK_FEAT = new String[]{"{C}的{A}，值得专程来一趟", "{A}是这家{C}的特色"};
        FALLBACK_SCENE = new String[]{"有空来{C}体验{A}", "约上朋友去{C}感受{A}"};
        FALLBACK_ANGLE = new String[]{"从{A}讲这家{C}", "{C}的{A}，体验过都说好"};

        // Flattens SUBS values in map order, keeping each parent's child order, so the first
        // entries are the 餐饮 children in the order listed above.
        List<String> all = new ArrayList<>();
        for (String[] children : SUBS.values()) all.addAll(Arrays.asList(children));
        ALL_CHILDREN = all.toArray(new String[0]);
    }

    /**
     * Stores the caller's array itself in SUBS, so the arrays written above are the ones getSubs
     * returns. Calling again with the same name replaces all four entries.
     */
    private static void parent(String name, String[] children, String[] feat, String[] scene, String[] angle) {
        SUBS.put(name, children);
        P_FEAT.put(name, feat); P_SCENE.put(name, scene); P_ANGLE.put(name, angle);
    }

    /**
     * Registers one child's own sentence lists in the three C_ maps under the same key, so a child
     * in C_FEAT also has scene and angle lists.
     */
    private static void child(String name, String[] feat, String[] scene, String[] angle) {
        C_FEAT.put(name, feat); C_SCENE.put(name, scene); C_ANGLE.put(name, angle);
    }

    private CategoryTaxonomy() {}

    // Collects the per-child attribute lists from every install method below into CHILD_ATTR.
    public static void init() {
        // Collects into a local map first and copies it with putAll at the end, so CHILD_ATTR only
        // changes after every install method has run. Call order decides shared keys: 射箭馆 is
        // written by installLeisureEducationRetail and then overwritten by
        // installFitnessBeautyHealthTravel. 母婴店 is written twice with the same list.
        LinkedHashMap<String, List<String>> m = new LinkedHashMap<>();
        installFoodLeisure(m);
        installLeisureEducationRetail(m);
        installRetailServicesFitness(m);
        installFitnessBeautyHealthTravel(m);
        installTravelAutoPetFamilyHome(m);
        installWeddingWellnessBusinessArts(m);
        // putAll adds or replaces entries and never clears the map, so a second init() call
        // rewrites the same keys with equal lists.
        CHILD_ATTR.putAll(m);
    }

    /**
     * Fills a caller-supplied map with shop categories, each mapped to exactly eight descriptive tags.
     *
     * The map must be non-null and must accept put. Entries with these keys are replaced, and
     * other entries are left alone, so calling this twice just rewrites the same entries.
     */
    private static void installFoodLeisure(Map<String, List<String>> map) {
        // Arrays.asList gives fixed-size lists, so code reading CHILD_ATTR can set elements but
        // add or remove throws UnsupportedOperationException. buildCatData and its helpers only
        // read them.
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
        // From here the keys are children of 休闲娱乐 in SUBS; the earlier keys in this method are
        // children of 餐饮.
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

    /**
     * Holds one batch of category-to-tag entries; each key here is unique and every tag list holds
     * exactly eight entries.
     *
     * Fills the caller's map in place with put, so an existing entry under the same category key
     * is replaced rather than merged. A null map throws NullPointerException on the first put.
     */
    private static void installLeisureEducationRetail(Map<String, List<String>> map) {
        map.put("VR体验馆", Arrays.asList("VR头显", "体感", "双人", "射击", "沉浸", "亲子", "密室", "潮玩"));
        map.put("蹦床公园", Arrays.asList("自由蹦床", "海绵池", "扣篮", "团建", "亲子", "运动", "打卡", "释放"));
        map.put("真人CS", Arrays.asList("镭射装备", "野战", "团队", "战术", "团建", "户外", "刺激", "研学"));
        map.put("手工坊", Arrays.asList("陶艺", "流体熊", "香薰", "油画", "亲子", "体验", "成品带走", "打卡"));
        map.put("派对屋", Arrays.asList("生日布置", "气球", "主题", "K歌", "餐饮", "包场", "摄影", "轰趴"));
        // This 射箭馆 list does not survive init(): installFitnessBeautyHealthTravel runs later and
        // puts its own list under the same key.
        map.put("射箭馆", Arrays.asList("专业弓", "教练", "靶道", "团建", "解压", "亲子", "联赛", "打卡"));
        map.put("课外辅导", Arrays.asList("一对一", "小班", "学情测评", "提分", "作业托管", "名师", "错题本", "规划"));
        map.put("早教中心", Arrays.asList("感统训练", "亲子课", "月龄分班", "玩中学", "测评", "托育", "亲子", "发育"));
        map.put("乐器培训", Arrays.asList("钢琴", "吉他", "架子鼓", "考级", "一对一", "演出", "乐理", "陪练"));
        map.put("美术培训", Arrays.asList("创意画", "素描", "国画", "考级", "写生", "亲子", "展览", "审美"));
        map.put("舞蹈培训", Arrays.asList("中国舞", "街舞", "芭蕾", "考级", "演出", "形体", "少儿", "成人"));
        map.put("体育培训", Arrays.asList("篮球", "足球", "羽毛球", "体能", "中考体育", "私教", "联赛", "健康"));
        map.put("语言培训", Arrays.asList("口语", "雅思", "少儿英语", "成人", "外教", "小班", "情景", "出国"));
        map.put("考研培训", Arrays.asList("政治", "英语", "专业课", "集训", "答疑", "模考", "规划", "寄宿"));
        map.put("公考培训", Arrays.asList("行测", "申论", "面试", "刷题", "模考", "师资", "协议", "上岸"));
        map.put("留学中介", Arrays.asList("选校", "文书", "签证", "背景提升", "语培", "规划", "申请", "行前"));
        map.put("书法培训", Arrays.asList("硬笔", "软笔", "楷书", "考级", "静心", "亲子", "展览", "审美"));
        map.put("编程培训", Arrays.asList("Scratch", "Python", "信息奥赛", "机器人", "逻辑思维", "项目", "竞赛", "少儿"));
        map.put("围棋培训", Arrays.asList("级位", "段位", "对弈", "思维", "静心", "少儿", "联赛", "名师"));
        map.put("口才培训", Arrays.asList("演讲", "主持", "朗诵", "自信", "表达", "少儿", "演出", "逻辑"));
        map.put("托管班", Arrays.asList("作业辅导", "接送", "午餐", "午睡", "安全", "习惯", "阅读", "延时"));
        map.put("夏令营", Arrays.asList("军事", "研学", "户外", "独立", "情商", "运动", "社交", "成长"));
        map.put("成人教育", Arrays.asList("学历", "职业技能", "夜校", "考证", "线上", "线下", "灵活", "提升"));
        map.put("职业培训", Arrays.asList("会计", "设计", "IT", "考证", "就业", "实训", "师资", "推荐"));
        map.put("游泳培训", Arrays.asList("少儿", "成人", "自由泳", "私教", "救生", "恒温", "考级", "亲子"));
        map.put("烘焙培训", Arrays.asList("蛋糕", "面包", "裱花", "创业", "小班", "实操", "配方", "就业"));
        // From 服装店 on, the keys are children of 零售购物. The 母婴店 entry among them belongs to 亲子母婴 in
        // SUBS.
        map.put("服装店", Arrays.asList("新款上架", "搭配推荐", "平价", "试穿", "会员折扣", "应季", "质感", "退换"));
        map.put("鞋包店", Arrays.asList("新款", "真皮", "搭配", "折扣", "会员", "养护", "潮流", "试穿"));
        map.put("数码店", Arrays.asList("新机", "以旧换新", "配件", "延保", "体验", "现货", "专业", "售后"));
        map.put("便利店", Arrays.asList("24小时", "鲜食", "便民", "社区", "外卖", "充值", "急用", "近"));
        // installTravelAutoPetFamilyHome later puts an identical list under 母婴店, so the result is
        // the same whichever write is kept.
        map.put("母婴店", Arrays.asList("奶粉", "尿裤", "用品", "玩具", "服饰", "车床", "安全", "靠谱"));
        map.put("美妆店", Arrays.asList("大牌", "小样", "试用", "折扣", "会员", "新品", "护肤", "彩妆"));
        map.put("首饰珠宝", Arrays.asList("黄金", "钻石", "定制", "以旧换新", "证书", "婚嫁", "保值", "保养"));
        map.put("书店", Arrays.asList("新书", "教辅", "文创", "阅读区", "签售", "会员", "安静", "咖啡"));
        map.put("花店", Arrays.asList("鲜花", "花束", "绿植", "定制", "配送", "节日", "保鲜", "贺卡"));
        map.put("礼品店", Arrays.asList("创意", "节日", "定制", "包装", "伴手", "礼盒", "体面", "心意"));
        map.put("零食店", Arrays.asList("进口", "散称", "试吃", "会员", "新品", "囤货", "实惠", "解馋"));
        map.put("玩具店", Arrays.asList("益智", "潮玩", "盲盒", "积木", "亲子", "新品", "礼赠", "会员"));
    }

    /**
     * Adds one batch of category-to-tag entries to a map that the caller owns and passes in.
     *
     * Writes into map in place and returns nothing, so map must be non-null and mutable. Each put
     * replaces any list already stored under the same key, so whichever install call runs last wins
     * for shared keys. Every list holds exactly eight tags.
     */
    private static void installRetailServicesFitness(Map<String, List<String>> map) {
        // Continues the 零售购物 children started in installLeisureEducationRetail, then moves on to
        // 生活服务 and 运动健身 children.
        map.put("眼镜店", Arrays.asList("验光", "镜框", "镜片", "品牌", "免费", "配镜", "学生", "售后"));
        map.put("家居用品店", Arrays.asList("收纳", "厨具", "小家电", "香氛", "质感", "实用", "新品", "搭配"));
        map.put("文具店", Arrays.asList("本册", "画笔", "办公", "学生", "礼盒", "新品", "实用", "会员"));
        map.put("户外用品店", Arrays.asList("帐篷", "徒步", "登山", "装备", "租赁", "专业", "会员", "打卡"));
        map.put("潮玩店", Arrays.asList("盲盒", "手办", "联名", "限量", "新品", "收藏", "打卡", "会员"));
        map.put("化妆品集合店", Arrays.asList("大牌", "小样", "平价", "试用", "新品", "折扣", "会员", "护肤"));
        map.put("二手店", Arrays.asList("回收", "寄卖", "验货", "实惠", "包包", "数码", "潮牌", "可信"));
        map.put("生鲜超市", Arrays.asList("新鲜", "平价", "每日特惠", "社区", "配送", "品质", "溯源", "当日"));
        map.put("洗衣店", Arrays.asList("干洗", "水洗", "熨烫", "皮具", "会员", "快洗", "洁净", "取送"));
        map.put("家政服务", Arrays.asList("保洁", "做饭", "收纳", "钟点", "月嫂", "靠谱", "上门", "安心"));
        map.put("家电维修", Arrays.asList("空调", "冰箱", "洗衣机", "上门", "透明", "持证", "快修", "质保"));
        map.put("管道疏通", Arrays.asList("马桶", "地漏", "下水道", "上门", "快速", "透明", "无破坏", "应急"));
        map.put("开锁换锁", Arrays.asList("上门", "无损", "备案", "快速", "智能锁", "安心", "24h", "靠谱"));
        map.put("搬家服务", Arrays.asList("打包", "搬运", "长途", "钢琴", "靠谱", "估价", "细致", "省心"));
        map.put("快递驿站", Arrays.asList("代收", "代寄", "社区", "便捷", "24h", "取件", "便宜", "近"));
        map.put("照相馆", Arrays.asList("证件照", "形象照", "精修", "亲子", "结婚照", "快取", "自然", "专业"));
        map.put("干洗店", Arrays.asList("西装", "羊绒", "皮草", "熨烫", "会员", "洁净", "取送", "细致"));
        map.put("缝纫改衣", Arrays.asList("改裤脚", "缝补", "定制", "织补", "细致", "快速", "便宜", "手工"));
        map.put("保洁开荒", Arrays.asList("新房", "深度", "擦窗", "家电清洗", "细致", "靠谱", "套餐", "省心"));
        map.put("月嫂中介", Arrays.asList("持证", "经验", "面试", "月子", "育儿", "靠谱", "安心", "口碑"));
        map.put("房产中介", Arrays.asList("租房", "买卖", "带看", "评估", "免佣", "靠谱", "透明", "专业"));
        map.put("废品回收", Arrays.asList("上门", "旧家电", "纸皮", "金属", "高价", "环保", "快捷", "透明"));
        map.put("跑腿代购", Arrays.asList("代买", "代送", "排队", "快速", "就近", "便宜", "省心", "靠谱"));
        map.put("打印复印", Arrays.asList("图文", "快印", "装订", "扫描", "上门", "快速", "便宜", "便捷"));
        map.put("婚介所", Arrays.asList("实名", "相亲", "红娘", "匹配", "靠谱", "牵线", "私密", "真诚"));
        map.put("宠物托运", Arrays.asList("航空", "上门", "检疫", "稳妥", "专业", "安心", "跟踪", "可靠"));
        map.put("健身房", Arrays.asList("自由力量", "私教", "团体课", "有氧", "体测", "淋浴", "储物", "会员"));
        map.put("瑜伽馆", Arrays.asList("哈他", "空中", "普拉提", "孕产", "冥想", "小班", "私教", "疗愈"));
        map.put("游泳馆", Arrays.asList("恒温", "自由泳", "私教", "亲子", "长训", "救生", "水质", "会员"));
        map.put("舞蹈室", Arrays.asList("爵士", "韩舞", "拉丁", "形体", "成品舞", "小班", "演出", "成人"));
        map.put("攀岩馆", Arrays.asList("抱石", "速度", "线路", "教练", "装备", "团建", "解压", "亲子"));
        map.put("搏击馆", Arrays.asList("泰拳", "巴西柔术", "散打", "体能", "实战", "减脂", "自信", "释放"));
        map.put("羽毛球馆", Arrays.asList("场地预订", "教练", "双打", "联赛", "羽毛球", "夜场", "社交", "会员"));
        map.put("篮球培训", Arrays.asList("运球", "投篮", "战术", "中考", "联赛", "私教", "团队", "自信"));
        map.put("太极养生", Arrays.asList("太极", "八段锦", "养生", "慢节奏", "中老年", "气沉", "静心", "社群"));
        map.put("骑行俱乐部", Arrays.asList("公路车", "团骑", "长途", "装备", "维修", "社交", "打卡", "赛事"));
        map.put("普拉提", Arrays.asList("核心", "器械", "康复", "塑形", "小班", "私教", "体态", "疗愈"));
        map.put("少儿体适能", Arrays.asList("感统", "平衡", "协调", "趣味", "体能", "自信", "成长", "安全"));
    }

    /**
     * 服务业 · 健康医疗 · 住宿出行
     *
     * Adds the service, health and lodging/travel categories, each mapped to exactly eight tags.
     * The map must be non-null and mutable. put replaces any entry already under the same key, so
     * if another install method adds the same category, whichever install runs last wins.
     */
    private static void installFitnessBeautyHealthTravel(Map<String, List<String>> map) {
        map.put("私教工作室", Arrays.asList("一对一", "定制", "康复", "减脂", "增肌", "体测", "私密", "高效"));
        map.put("滑雪场", Arrays.asList("滑雪", "教练", "装备租赁", "亲子", "度假", "雪道", "冬令营", "打卡"));
        // This list replaces the 射箭馆 list written earlier in init(), because this method runs
        // after installLeisureEducationRetail. It is the one buildCatData sees.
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
        // 美妆培训 is a child of 教育培训 in SUBS, not of 丽人美容, even though it sits among the beauty keys
        // here.
        map.put("美妆培训", Arrays.asList("化妆", "技巧", "小班", "就业", "实操", "风格", "跟妆", "创业"));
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

    /**
     * Adds one block of category-to-keyword entries to the caller's map, with exactly eight keywords
     * per category. Keywords such as "安心" and "快捷" recur across categories, so a keyword alone does
     * not identify its category.
     *
     * Writes into map in place, so map must be non-null and modifiable. put replaces any list already
     * stored under the same category, so for a shared key the last install call to run wins.
     */
    private static void installTravelAutoPetFamilyHome(Map<String, List<String>> map) {
        // 导游服务 finishes the 旅游出行 children, whose other entries come from
        // installFitnessBeautyHealthTravel.
        map.put("导游服务", Arrays.asList("本地","私人","讲解","定制","小众","深度","省心","在地"));
        map.put("汽车维修", Arrays.asList("发动机","保养","故障","透明","持证","配件","质保","快捷"));
        map.put("汽车美容", Arrays.asList("精洗","打蜡","镀晶","内饰","贴膜","翻新","细节","亮泽"));
        map.put("洗车店", Arrays.asList("自助","无水","会员","快捷","内饰","打蜡","便宜","干净"));
        map.put("二手车行", Arrays.asList("收车","寄售","检测","透明","金融","质保","评估","靠谱"));
        map.put("充电桩", Arrays.asList("快充","车位","24h","扫码","便捷","地图","新能源","安心"));
        map.put("车险代理", Arrays.asList("比价","理赔","续保","便捷","顾问","返现","省心","专业"));
        map.put("汽车改装", Arrays.asList("合法","轮毂","包围","音响","性能","设计","备案","个性"));
        map.put("代驾服务", Arrays.asList("夜间","酒后代驾","司机","安全","快捷","便宜","靠谱","安心"));
        map.put("轮胎店", Arrays.asList("补胎","换胎","动平衡","四轮定位","品牌","快修","便宜","专业"));
        map.put("行车记录仪", Arrays.asList("安装","高清","夜视","停车监控","品牌","售后","便捷","安心"));
        map.put("宠物店", Arrays.asList("用品","粮食","零食","玩具","洗护","寄养","社交","安心"));
        map.put("宠物医院", Arrays.asList("问诊","疫苗","绝育","急诊","无菌","持证","影像","安心"));
        map.put("宠物美容", Arrays.asList("洗澡","造型","修剪","指甲","耳道","安抚","应激小","颜值"));
        map.put("宠物寄养", Arrays.asList("日间","过夜","监控","遛弯","互动","饮食","安心","干净"));
        map.put("宠物摄影", Arrays.asList("写真","生日","主题","跟拍","道具","精修","成品","打卡"));
        map.put("宠物训练", Arrays.asList("定点","随行","止吠","社交","服从","互动","专业","安心"));
        map.put("猫咖", Arrays.asList("猫咪","撸猫","饮品","安静","拍照","解压","惬意","社交"));
        map.put("爬宠店", Arrays.asList("爬行","守宫","蜥蜴","饲料","饲养","科普","小众","安心"));
        map.put("宠物殡葬", Arrays.asList("火化","纪念","仪式","温柔","告别","骨灰","安抚","尊重"));
        map.put("母婴店", Arrays.asList("奶粉","尿裤","用品","玩具","服饰","车床","安全","靠谱"));
        map.put("托育中心", Arrays.asList("全日","半日","安全","习惯","游戏","照护","营养","放心"));
        map.put("婴儿游泳", Arrays.asList("水疗","抚触","亲子","恒温","专业","安全","发育","开心"));
        map.put("童装店", Arrays.asList("纯棉","款式","应季","优惠","亲子装","品质","可爱","放心"));
        map.put("孕婴摄影", Arrays.asList("满月","百天","孕妇","亲子","主题","精修","定制","记忆"));
        map.put("产后恢复", Arrays.asList("盆底","塑形","通乳","修复","私密","专业","疗程","安心"));
        map.put("月子餐", Arrays.asList("营养","分阶段","清淡","配送","科学","定制","月子","安心"));
        map.put("家具店", Arrays.asList("沙发","床","定制","实木","软装","搭配","环保","送货"));
        map.put("建材市场", Arrays.asList("瓷砖","地板","卫浴","管材","五金","批发","齐全","便宜"));
        map.put("装修公司", Arrays.asList("设计","施工","全包","半包","监理","环保","透明","交付"));
        map.put("灯饰店", Arrays.asList("吊灯","氛围灯","智能","款式","定制","搭配","节能","安装"));
        map.put("窗帘店", Arrays.asList("遮光","纱帘","定制","测量","款式","搭配","环保","安装"));
        map.put("全屋定制", Arrays.asList("柜体","设计","收纳","环保","测量","交付","风格","省心"));
        map.put("门锁五金", Arrays.asList("智能锁","合页","滑轨","品牌","安装","安全","质保","便捷"));
        map.put("智能家居", Arrays.asList("智控","语音","安防","灯光","场景","安装","省心","科技"));
        map.put("厨卫洁具", Arrays.asList("马桶","花洒","橱柜","水槽","品牌","安装","节水","品质"));
        map.put("地毯店", Arrays.asList("材质","定制","清洗","款式","搭配","隔音","舒适","环保"));
        // 婚纱摄影 is the first 婚庆 child. The rest of that parent's children are written by
        // installWeddingWellnessBusinessArts, which runs after this method.
        map.put("婚纱摄影", Arrays.asList("旅拍","内景","风格","精修","定制","跟拍","礼服","纪念"));
    }

    /**
     * 业务母分类参考
     *
     * Each key is a category name mapped to exactly eight tags. put replaces any list already
     * stored under that key, so when several install methods fill the same map, a repeated name
     * keeps only the last list written.
     */
    private static void installWeddingWellnessBusinessArts(Map<String, List<String>> map) {
        map.put("婚庆策划", Arrays.asList("统筹", "流程", "督导", "定制", "预算", "省心", "执行", "专属"));
        map.put("婚宴酒店", Arrays.asList("宴会厅", "菜品", "场地", "泊车", "住宿", "一站式", "气派", "体面"));
        map.put("司仪主持", Arrays.asList("主持", "串词", "风格", "控场", "定制", "专业", "氛围", "可靠"));
        map.put("婚礼跟拍", Arrays.asList("纪实", "双机", "快剪", "精修", "航拍", "当日", "记忆", "专业"));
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

    // ---------------- parent / child resolution ----------------

    public static String getParentOf(String category) {

        // A null category has no parent. Returning early also keeps child.equals(null) from being
        // the only guard.
        if (category == null) {
            return null;
        }

        // Linear scan over all parents and children, in SUBS insertion order. If a name were
        // listed under two parents, the first parent registered would be returned.
        for (Map.Entry<String, String[]> entry : SUBS.entrySet()) {

            for (String child : entry.getValue()) {
                if (child.equals(category)) {
                    return entry.getKey();
                }
            }
        }

        // Reached for any name not listed as a child, including parent names themselves, so
        // getParentOf("餐饮") is null.
        return null;
    }

    public static boolean isFood(String category) {
        // True only when the resolved parent equals the fixed literal exactly. A null or unknown
        // category gives a null parent, and equals(null) is false.
        return "\u9910\u996e".equals(getParentOf(category));
    }

    public static String[] getSubs(String parent) {
        // LinkedHashMap accepts a null key, so getSubs(null) also ends up on the empty-array
        // branch.
        String[] s = SUBS.get(parent);
        // A known parent returns the array stored in SUBS, not a copy, so writing into it changes
        // the taxonomy for every later caller. An unknown parent gets a new empty array on each
        // call.
        return s == null ? new String[0] : s;
    }

    public static String[] getAllChildren() {
        // Returns the shared array built in the static block; writes into it affect every later
        // caller.
        return ALL_CHILDREN;
    }

    public static boolean containsDeniedWord(String category, String user) {

        // Null text contains nothing, so it is never flagged.
        if (user == null) {
            return false;
        }

        // Only four children have deny lists; any other category, including null, returns false
        // here without scanning.
        String[] deny = CHILD_DENY.get(category);
        if (deny == null) {
            return false;
        }

        for (String w : deny) {
            // Plain substring test with no normalisation: for 口腔诊所, the text "保证无痛保证" contains
            // 无痛保证 and returns true, while "无痛 保证" with a space does not match.
            if (user.contains(w)) {
                return true;
            }
        }

        return false;
    }

    // ---------------- build CatData for a category ----------------

    public static TemplateLibrary.CatData buildCatData(String category) {

        // Child-specific sentences win over parent templates. Only 火锅店 and 咖啡店 take this branch.
        String[] f = C_FEAT.get(category);
        if (f != null) {
            return buildDirect(f, C_SCENE.get(category), C_ANGLE.get(category), category);
        }

        // Null for unknown or null categories, which sends them to the fallback templates below.
        String parent = getParentOf(category);

        String[] fp;
        String[] sp;
        String[] ap;

        if (parent != null) {
            fp = P_FEAT.get(parent);
            sp = P_SCENE.get(parent);
            ap = P_ANGLE.get(parent);
        } else {
            // A category under no parent still gets text. For example, buildCatData(null) turns
            // "{C}的{A}，值得专程来一趟" into "的，值得专程来一趟", because fill maps null to an empty string, and
            // its tag array holds a single null.
            fp = FALLBACK_FEAT;
            sp = FALLBACK_SCENE;
            ap = FALLBACK_ANGLE;
        }

        // Before init() runs, this is null for every category, so all {A} slots are filled with
        // the category name itself. 中餐厅 then yields "中餐厅的招牌中餐厅，一口就记住".
        List<String> attrs = CHILD_ATTR.get(category);
        if (attrs == null || attrs.isEmpty()) {
            attrs = new ArrayList<>();
            attrs.add(category);
        }

        // At this point fp, sp and ap are non-empty (each has two entries) and attrs has at least
        // one element, as buildFromBank's modulo arithmetic needs.
        return buildFromBank(fp, sp, ap, attrs, category);
    }

    private static TemplateLibrary.CatData buildDirect(String[] feat, String[] scene, String[] angle, String category) {

        // Same tag fallback as buildCatData: when no list is loaded, the category name is the only
        // tag.
        List<String> attrs = CHILD_ATTR.get(category);
        if (attrs == null || attrs.isEmpty()) {
            attrs = new ArrayList<>();
            attrs.add(category);
        }

        // A new array, so callers cannot change CHILD_ATTR through it. The feat, scene and angle
        // arrays, however, are the ones held in the C_ maps.
        String[] attr = attrs.toArray(new String[0]);

        // The sentences are passed as they are, without fill, because the child-specific texts
        // have no placeholders. The sizes are therefore 3, 2 and 2, not the 8, 4 and 4 built by
        // buildFromBank.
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

        // Produces eight feature lines, cycling the templates with i % fp.length. If fp or attrs
        // were empty, the % would throw ArithmeticException.
        String[] feat = new String[8];
        for (int i = 0; i < 8; i++) {
            String t = fp[i % fp.length];
            // With eight tags, step 3 gives tag indices 1, 4, 7, 2, 5, 0, 3, 6, so each tag is
            // used once. For 中餐厅, feat[0] is "中餐厅的招牌私密包厢，一口就记住" (template 0, tag 1), and feat[1]
            // uses template 1 with tag 4, 老字号. With one tag, every index is 0.
            String sub = attrs.get((i * 3 + 1) % attrs.size());
            feat[i] = fill(t, category, sub);
        }

        String[] scene = new String[4];
        for (int i = 0; i < 4; i++) {
            String t = sp[i % sp.length];
            // With eight tags, the scene lines use tag indices 2, 7, 4, 1 and alternate between
            // the two scene templates.
            String sub = attrs.get((i * 5 + 2) % attrs.size());
            scene[i] = fill(t, category, sub);
        }

        String[] angle = new String[4];
        for (int i = 0; i < 4; i++) {
            String t = ap[i % ap.length];
            // With eight tags, the angle lines use tag indices 3, 7, 3, 7, while the template
            // index alternates 0, 1, 0, 1.
            String sub = attrs.get((i * 4 + 3) % attrs.size());
            angle[i] = fill(t, category, sub);
        }

        // The full tag list is passed on as well, in its original order, as a new array.
        String[] attrArr = attrs.toArray(new String[0]);

        return new TemplateLibrary.CatData(feat, scene, attrArr, angle);
    }

    // Replaces the {C} (category) and {A} (attribute) placeholders in a template.
    private static String fill(String tpl, String category, String sub) {

        // A null template yields an empty string instead of throwing.
        if (tpl == null) {
            return "";
        }

        // String.replace swaps every literal occurrence, not a regex, so a template with {C} twice
        // gets the category in both places. A null category or tag becomes an empty string.
        String r = tpl.replace("{C}", category == null ? "" : category);
        // {C} is replaced first, so any {A} appearing inside the category text would be replaced
        // by the tag in this second step.
        r = r.replace("{A}", sub == null ? "" : sub);

        return r;
    }
}
