/*
 * Unit checks for the pure engine classes, with no Android or network setup: the category taxonomy
 * and template library, the compliance checker, SmartComposer's similarity memory and picks, the
 * expression calculator and the business diagnosis. Each test calls static entry points directly
 * and compares the results with fixed strings and numbers. A change to word lists, templates,
 * scoring weights or message text therefore shows up here as an exact mismatch. SmartComposer
 * keeps memory between calls, so its test resets that memory before it uses it.
 */
package com.zallania.app.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class EnginesTest {

    @Test public void taxonomyParentsChildrenAndDenyWords() {
        // The category list must hold exactly 222 entries, and the set built on the next line
        // proves that none of them repeats; adding a category means updating both numbers.
        assertEquals(222, TemplateLibrary.CATEGORIES.length);
        assertEquals(222, new HashSet<>(List.of(TemplateLibrary.CATEGORIES)).size());
        assertEquals("餐饮", CategoryTaxonomy.getParentOf("火锅店"));
        assertTrue(CategoryTaxonomy.isFood("火锅店"));
        assertFalse(CategoryTaxonomy.isFood("健身房"));
        assertFalse(CategoryTaxonomy.isFood(null));
        assertTrue(List.of(CategoryTaxonomy.getSubs("宠物")).contains("猫咖"));
        assertEquals(0, CategoryTaxonomy.getSubs("不存在").length);
        // The deny-word check depends on the category: the same light-taste phrase counts for the
        // hotpot category but not for the gym one, and a null text is never a match.
        assertTrue(CategoryTaxonomy.containsDeniedWord("火锅店", "主打清淡口味"));
        assertFalse(CategoryTaxonomy.containsDeniedWord("火锅店", null));
        assertFalse(CategoryTaxonomy.containsDeniedWord("健身房", "清淡"));
    }

    @Test public void catDataIsBuiltWithFilledTemplates() {
        assertTrue("the library's prewarm fills the attributes", TemplateLibrary.CATEGORIES.length > 0);
        // A child category with its own attribute list gets a bank of 8 features, 4 scenes and 4
        // angles filled from templates; no filled string may still contain a brace.
        TemplateLibrary.CatData bank = CategoryTaxonomy.buildCatData("中餐厅");
        assertEquals(8, bank.feat.length);
        assertEquals(4, bank.scene.length);
        assertEquals(4, bank.angle.length);
        assertEquals(CategoryTaxonomy.CHILD_ATTR.get("中餐厅"), List.of(bank.attr));
        assertEquals("中餐厅的招牌私密包厢，一口就记住", bank.feat[0]);
        for (String[] part : new String[][]{bank.feat, bank.scene, bank.angle})
            for (String s : part) assertFalse(s, s.contains("{"));

        // A category with a hand-written feature list is expected to get that list back unchanged
        // instead of filled templates.
        TemplateLibrary.CatData direct = CategoryTaxonomy.buildCatData("火锅店");
        assertArrayEquals(CategoryTaxonomy.C_FEAT.get("火锅店"), direct.feat);

        // For a category that is not in the taxonomy, the name itself becomes the only attribute,
        // so the first feature template repeats the name twice.
        TemplateLibrary.CatData unknown = CategoryTaxonomy.buildCatData("木工坊");
        assertArrayEquals(new String[]{"木工坊"}, unknown.attr);
        assertEquals("木工坊的木工坊，值得专程来一趟", unknown.feat[0]);
        assertFalse(TemplateLibrary.POOLS.get("DY_HOOKS").isEmpty());
        assertFalse(TemplateLibrary.POOLS.get("WX_ENDINGS").isEmpty());
        // DY_CTA is expected to be empty while the other two pools are not, so nothing may rely on
        // it having entries.
        assertTrue(TemplateLibrary.POOLS.get("DY_CTA").isEmpty());
    }

    @Test public void complianceRemovesBannedReplacesSensitiveAndScores() {
        // The single banned word is removed outright, while the sensitive words are swapped for
        // softer phrasing; the expected cleaned text shows both effects in one sentence.
        ComplianceChecker.Result r = ComplianceChecker.check("国家级大厨，最好吃的火锅，私信我");
        assertEquals(1, r.banned.size());
        assertEquals("国家级", r.banned.get(0).word);
        List<String> sensitive = new ArrayList<>();
        for (ComplianceChecker.Hit h : r.sensitive) sensitive.add(h.word);
        assertTrue(sensitive.containsAll(List.of("最好吃", "私信我")));
        assertFalse("the longer word claims the span", sensitive.contains("最好"));
        assertEquals("大厨，很好吃的火锅，留言咨询", r.cleanedText);
        // The expected score is 20 for the one banned hit plus 6 for each sensitive hit, which
        // puts this text in the high-risk band.
        assertEquals(20 + 6 * r.sensitive.size(), r.riskScore);
        assertEquals("高风险", r.riskLabel);

        // One mild sensitive word is rated low and five of them medium; whitespace-only input is
        // clean, labelled safe, and trimmed to an empty string.
        assertEquals("低风险", ComplianceChecker.check("这家店最火").riskLabel);
        assertEquals("中风险", ComplianceChecker.check("最火 最强 神器 逆天 炸裂").riskLabel);
        ComplianceChecker.Result blank = ComplianceChecker.check("  ");
        assertTrue(blank.isClean());
        assertEquals("安全", blank.riskLabel);
        assertEquals("", blank.cleanedText);
        // Six banned words together are expected to score exactly 100, the top of the scale.
        assertEquals(100, ComplianceChecker.check("国家级 世界级 最高级 最高端 最先进 最顶级").riskScore);
    }

    @Test public void smartComposerConflictsSimilarityAndDistinctPicks() {
        // conflicts compares two theme phrases: late-night against breakfast clashes, two
        // late-night phrases do not, and a null partner does not conflict.
        assertTrue(SmartComposer.conflicts("深夜撸串", "元气早餐"));
        assertFalse(SmartComposer.conflicts("深夜撸串", "深夜食堂"));
        assertFalse(SmartComposer.conflicts("深夜", null));
        // Adding one character to a phrase still scores 1.0, while two equal two-character strings
        // are expected to score 0.
        assertEquals(1.0, SmartComposer.similarity("周末带娃去吃火锅", "周末带娃去吃火锅吧"), 0);
        assertEquals(0.0, SmartComposer.similarity("一二", "一二"), 0);

        // tooSimilar compares text against what remember has stored in shared static memory; reset
        // clears it, and the reset runs first so leftovers from another test cannot make the first
        // check true.
        SmartComposer.reset();
        assertFalse(SmartComposer.tooSimilar("今天的招牌牛肉特别新鲜"));
        SmartComposer.remember("今天的招牌牛肉特别新鲜，快来尝尝");
        assertTrue(SmartComposer.tooSimilar("今天的招牌牛肉特别新鲜"));
        assertFalse(SmartComposer.tooSimilar("周末亲子烘焙课开放报名"));
        SmartComposer.reset();
        assertFalse(SmartComposer.tooSimilar("今天的招牌牛肉特别新鲜"));

        // pickDistinct returns unique entries up to the requested count: asking for 9 from a pool
        // of 5 yields just the 5, a count of 0 yields an empty list, and pickSmart on an empty
        // pool returns null.
        String[] pool = {"a", "b", "c", "d", "e"};
        List<String> three = SmartComposer.pickDistinct(pool, 3, "t");
        assertEquals(3, new HashSet<>(three).size());
        assertEquals(5, new HashSet<>(SmartComposer.pickDistinct(pool, 9, "t")).size());
        assertTrue(SmartComposer.pickDistinct(pool, 0, "t").isEmpty());
        assertNull(SmartComposer.pickSmart(new String[0], "t"));
    }

    @Test public void calcPrecedenceVariablesAndErrors() throws Exception {
        Map<String, Double> env = new HashMap<>();
        env.put("price", 50.0);
        env.put("cost", 20.0);
        // Calc keeps the usual operator precedence and evaluates subtraction from the left (8 - 3
        // - 2 is 3). Unary minus binds tighter than ^, so -2 ^ 2 is (-2)^2 = 4. A null variable
        // map is accepted when the expression names no variables.
        assertEquals(14, ExpertEngine.Calc.eval("2 + 3 * 4", null), 0);
        assertEquals(20, ExpertEngine.Calc.eval("(2 + 3) * 4", null), 0);
        assertEquals(3, ExpertEngine.Calc.eval("8 - 3 - 2", null), 0);
        assertEquals(4, ExpertEngine.Calc.eval("-2 ^ 2", null), 0);
        assertEquals(1, ExpertEngine.Calc.eval("7 % 3", null), 0);
        assertEquals(0.6, ExpertEngine.Calc.eval("(price - cost) / price", env), 1e-9);
        // varsOf reports each variable name once, even though price appears twice.
        assertEquals(new HashSet<>(List.of("price", "cost")), ExpertEngine.Calc.varsOf("(price - cost) / price"));
        // Each pair is an input and the exact CalcException message it must raise; with price set
        // to 50, price - 50 is zero, so the third case hits the division-by-zero message.
        String[][] bad = {{"", "表达式为空"}, {"price - rent", "未知变量: rent"}, {"1 / (price - 50)", "除零"},
                {"(1 + 2", "括号不匹配"}, {"1 + 2)", "括号不匹配"}, {"2 $ 3", "非法字符 '$' 于表达式: 2 $ 3"}, {"5 % 0", "取模零"}};
        for (String[] b : bad) {
            try {
                ExpertEngine.Calc.eval(b[0], env);
                fail(b[0]);
            } catch (ExpertEngine.CalcException e) {
                assertEquals(b[1], e.getMessage());
            }
        }
    }

    @Test public void diagnoseScoresGradesAndBands() {
        ExpertEngine.Inputs partial = new ExpertEngine.Inputs();
        partial.category = "火锅店";
        partial.price = 120; partial.hasPrice = true;
        partial.cost = 66; partial.hasCost = true;
        // With only price 120 and cost 66, the margin is (120 - 66) / 120 = 45%, below the 50%
        // floor. The band is therefore the price that restores 50%: 66 / 0.5 = 132 yuan.
        ExpertEngine.Diagnosis p = ExpertEngine.diagnose(partial);
        assertEquals(67, p.score);
        assertEquals("B", p.grade);
        assertEquals("警", p.riskLevel);
        assertEquals("≥ 132 元（保 50% 毛利底线）", p.priceBand);
        assertEquals("45.0%", p.metrics.get("毛利率"));

        ExpertEngine.Inputs full = new ExpertEngine.Inputs();
        full.category = "火锅店";
        full.price = 50; full.hasPrice = true;
        full.cost = 30; full.hasCost = true;
        full.competitorPrice = 100; full.hasCompetitor = true;
        full.dailyOrders = 80; full.hasDaily = true;
        full.grouponPrice = 39; full.hasGroupon = true;
        full.monthlyFixed = 60000.0;
        // Monthly fixed costs of 60000 over a margin of 50 - 30 = 20 per order need 3000 orders,
        // shown as 100 a day. That is above the 80 actually sold, so the first action is the
        // high-danger breakeven warning, and the floor is 30 / 0.5 = 60 yuan.
        ExpertEngine.Diagnosis d = ExpertEngine.diagnose(full);
        assertEquals(68, d.score);
        assertEquals("B", d.grade);
        assertEquals("危", d.riskLevel);
        assertEquals("100 单/天", d.metrics.get("日盈亏平衡单量"));
        assertEquals("≥ 60 元（保 50% 毛利底线）；竞品锚定 90~115 元", d.priceBand);
        assertTrue(d.topActions.get(0).startsWith("【高危】盈亏平衡："));

        // With no inputs set, the diagnosis scores 0, with grade D and the most severe risk level.
        ExpertEngine.Diagnosis none = ExpertEngine.diagnose(new ExpertEngine.Inputs());
        assertEquals(0, none.score);
        assertEquals("D", none.grade);
        assertEquals("危", none.riskLevel);
    }
}
