/*
 * Diagnoses a shop's unit economics offline from optional price, cost, competitor price, daily
 * orders, group-buy price and monthly fixed cost. diagnose copies each supplied value into a
 * variable map and computes every derived figure through Calc, which tokenizes against a
 * whitelist, converts to postfix with a shunting-yard pass and evaluates on a stack. Any block
 * whose evaluation throws is silently skipped; the rest append numbered steps, metrics and
 * level-graded Finding cards judged against the static KB thresholds and category benchmarks. A
 * weighted score is then normalized over only the dimensions that had data. Risk level, action
 * list and summary are derived last from the accumulated findings, so they must stay after every
 * card is added.
 */
package com.zallania.app.engine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地专家引擎（纯 Java、离线、零依赖）。
 * 流程：表达式引擎 -> 指标推导（毛利/毛利率/成本率/营收/日均） -> 规则诊断 -> 结构化发现 -> 加权评分 -> 总结。
 *
 * 关键设计（防脏数据）：表达式求值用白名单（变量/常量/运算符/括号）严格校验，
 * 任何非白名单内容直接拒绝求值。
 */
public class ExpertEngine {

	// ============== 表达式引擎（白名单安全求值） ==============
	public static class CalcException extends Exception {
		/**
		 * Carries every rejection from tokenizing, parsing or evaluating; diagnose catches it per
		 * block and drops that block's output.
		 */
		public CalcException(String m) {
			super(m);
		}
	}

	/** 白名单表达式引擎：仅允许 数字 / 标识符变量 / + - * / ^ % / 括号。求值前做词法校验。 */
	public static class Calc {
		// 白名单运算符
		private static final Set<String> OPS = new HashSet<>(Arrays.asList("+", "-", "*", "/", "%", "^"));

		/**
		 * 安全求值。变量必须在 env 中，否则抛 CalcException（绝不静默吞掉）。
		 * 流程：词法剥离 -> 转后缀 -> 算值。
		 */
		public static double eval(String expression, Map<String, Double> env) throws CalcException {
			if (expression == null || expression.trim().isEmpty()) {
				throw new CalcException("表达式为空");
			}
			// Unknown identifiers are rejected in toRpn, so by the time evalRpn runs every
			// variable token is known to be in env.
			List<String> tokens = tokenize(expression);
			List<String> rpn = toRpn(tokens, env);
			return evalRpn(rpn, env);
		}

		/** 提取表达式出现的变量名（用于推导时判定依赖是否齐全）。 */
		public static Set<String> varsOf(String expression) {
			// Runs start only at a letter or underscore and digits may continue them, so "a1 +
			// 2*b" yields {a1, b} while "2" never starts a name.
			Set<String> v = new HashSet<>();
			if (expression == null)
				return v;
			StringBuilder cur = new StringBuilder();
			for (char ch : expression.toCharArray()) {
				if (Character.isLetter(ch) || ch == '_' || (cur.length() > 0 && Character.isDigit(ch))) {
					cur.append(ch);
				} else {
					if (cur.length() > 0) {
						v.add(cur.toString());
						cur.setLength(0);
					}
				}
			}
			if (cur.length() > 0)
				v.add(cur.toString());
			v.removeAll(Arrays.asList("+", "-", "*", "/", "%", "^", "(", ")"));
			return v;
		}

		/**
		 * Digits and dots build a number and letters or underscores build a name, so "price*2"
		 * gives [price, *, 2], while "2price" throws at once. Whitespace only separates: "2 3"
		 * becomes two number tokens and is rejected later when evaluation ends with two values.
		 */
		private static List<String> tokenize(String s) throws CalcException {
			List<String> out = new ArrayList<>();
			StringBuilder num = new StringBuilder();
			StringBuilder id = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (Character.isDigit(c) || c == '.') {
					if (id.length() > 0)
						throw new CalcException("数字与变量相邻非法: " + s);
					num.append(c);
				} else if (Character.isLetter(c) || c == '_') {
					if (num.length() > 0)
						throw new CalcException("变量与数字相邻非法: " + s);
					id.append(c);
				} else if ("+-*/%^()".indexOf(c) >= 0) {
					flush(num, out);
					flush(id, out);
					out.add(String.valueOf(c));
				} else if (Character.isWhitespace(c)) {
					flush(num, out);
					flush(id, out);
				} else {
					throw new CalcException("非法字符 '" + c + "' 于表达式: " + s);
				}
			}
			flush(num, out);
			flush(id, out);
			return out;
		}

		/**
		 * Emits the pending number or name, if any, and clears the buffer so the next run starts
		 * empty.
		 */
		private static void flush(StringBuilder b, List<String> out) {
			if (b.length() > 0) {
				out.add(b.toString());
				b.setLength(0);
			}
		}

		/**
		 * Unary minus outranks "^", so "-2^2" becomes 2 u- 2 ^ and evaluates to 4. "(" falls to 0
		 * but is never compared, because every popping loop stops at "(".
		 */
		private static int prec(String op) {
			switch (op) {
			case "u-":
				return 5;
			case "^":
				return 4;
			case "*":
			case "/":
			case "%":
				return 3;
			case "+":
			case "-":
				return 2;
			default:
				return 0;
			}
		}

		/**
		 * prevWasValue tracks whether the last token ended an operand, which is the only thing
		 * that separates binary from unary minus.
		 */
		private static List<String> toRpn(List<String> tokens, Map<String, Double> env) throws CalcException {
			List<String> out = new ArrayList<>();
			Deque<String> stack = new ArrayDeque<>();
			boolean prevWasValue = false;
			for (String t : tokens) {
				if (t.equals("(")) {
					stack.push(t);
					prevWasValue = false;
				} else if (t.equals(")")) {
					while (!stack.isEmpty() && !stack.peek().equals("("))
						out.add(stack.pop());
					if (stack.isEmpty())
						throw new CalcException("括号不匹配");
					stack.pop(); // 弹出 "("
					// A closed group counts as an operand, so in "(a)-b" the minus is binary.
					prevWasValue = true;
				} else if (OPS.contains(t)) {
					// Minus at the start, after "(" or after another operator has no left operand
					// and is pushed as the unary marker "u-".
					if (t.equals("-") && !prevWasValue) {
						while (!stack.isEmpty() && !stack.peek().equals("(")
								&& prec(stack.peek()) >= prec("u-"))
							out.add(stack.pop());
						stack.push("u-");
					} else {
						// Equal precedence also pops, so every binary operator, "^" included,
						// groups left to right: "2^3^2" gives (2^3)^2 = 64.
						while (!stack.isEmpty() && !stack.peek().equals("(")
								&& prec(stack.peek()) >= prec(t))
							out.add(stack.pop());
						stack.push(t);
					}
					prevWasValue = false;
				} else if (isNumber(t)) {
					out.add(t);
					prevWasValue = true;
				} else if (env != null && env.containsKey(t)) {
					// 变量必须在环境中
					out.add(t);
					prevWasValue = true;
				} else {
					throw new CalcException("未知变量: " + t);
				}
			}
			// A "(" still on the stack at the end was never closed.
			while (!stack.isEmpty()) {
				String op = stack.pop();
				if (op.equals("("))
					throw new CalcException("括号不匹配");
				out.add(op);
			}
			return out;
		}

		/**
		 * Binary operators pop the right operand first, so RPN "10 4 -" computes 10 − 4 = 6, not
		 * −6.
		 */
		private static double evalRpn(List<String> rpn, Map<String, Double> env) throws CalcException {
			Deque<Double> v = new ArrayDeque<>();
			for (String t : rpn) {
				if (t.equals("u-")) {
					double a = v.pop();
					v.push(-a);
				} else if (OPS.contains(t)) {
					double b = v.pop();
					double a = v.pop();
					v.push(apply(t, a, b));
				} else {
					v.push(isNumber(t) ? Double.parseDouble(t) : env.get(t));
				}
			}
			// Exactly one value must remain; adjacent operands such as "2 3" leave two and are
			// rejected here.
			if (v.size() != 1)
				throw new CalcException("表达式求值异常");
			return v.pop();
		}

		/**
		 * Only a zero divisor is rejected. "%" is Java's remainder, taking the dividend's sign (−7
		 * % 3 = −1), and Math.pow results, including NaN for a negative base with a fractional
		 * exponent, are returned as they are.
		 */
		private static double apply(String op, double a, double b) throws CalcException {
			switch (op) {
			case "+":
				return a + b;
			case "-":
				return a - b;
			case "*":
				return a * b;
			case "/":
				if (b == 0)
					throw new CalcException("除零");
				return a / b;
			case "%":
				if (b == 0)
					throw new CalcException("取模零");
				return a % b;
			case "^":
				return Math.pow(a, b);
			default:
				throw new CalcException("未知运算符 " + op);
			}
		}

		/**
		 * Accepts digits with at most one dot, so "3.5" and ".5" pass while "1.2.3" fails and is
		 * then looked up as a variable; signs and exponents are never part of a number.
		 */
		private static boolean isNumber(String s) {
			if (s == null || s.isEmpty())
				return false;
			int dots = 0;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '.') {
					if (++dots > 1)
						return false;
				} else if (!Character.isDigit(c))
					return false;
			}
			return true;
		}
	}

	// ============== 行业业务知识库（基准/阈值，轻量）==============
	public static class CatBench {
		/**
		 * basePrice feeds the price-versus-category checks in diagnose; foodCostRatio appears only
		 * in cost-rate text and never decides a level.
		 */
		public final double basePrice, foodCostRatio, dailyOrders;

		public CatBench(double basePrice, double foodCostRatio, double dailyOrders) {
			this.basePrice = basePrice;
			this.foodCostRatio = foodCostRatio;
			this.dailyOrders = dailyOrders;
		}
	}

	public static class KB {
		/** 行业基准（品类 -> {客单价基准, 食材/物料成本率, 典型日单量}） */
		public static final Map<String, CatBench> CAT = new HashMap<>();
		static {
			// Keys must match Inputs.category exactly; diagnose falls back to the "中餐厅" entry for
			// any other or null category.
			CAT.put("中餐厅", new CatBench(75, 0.38, 120));
			CAT.put("快餐便当", new CatBench(28, 0.4, 260));
			CAT.put("奶茶店", new CatBench(22, 0.35, 320));
			CAT.put("咖啡店", new CatBench(35, 0.32, 180));
			CAT.put("火锅店", new CatBench(120, 0.42, 90));
			CAT.put("烧烤店", new CatBench(90, 0.45, 110));
			CAT.put("烘焙甜品", new CatBench(40, 0.35, 150));
			CAT.put("西餐厅", new CatBench(160, 0.40, 60));
			CAT.put("日料店", new CatBench(150, 0.42, 70));
			CAT.put("小吃摊", new CatBench(25, 0.40, 200));
			CAT.put("甜品店", new CatBench(38, 0.33, 140));
			CAT.put("酒吧", new CatBench(110, 0.28, 80));
			CAT.put("服装店", new CatBench(220, 0.50, 50));
			CAT.put("首饰珠宝", new CatBench(480, 0.55, 25));
			CAT.put("美甲美容", new CatBench(138, 0.30, 40));
			CAT.put("健身房", new CatBench(200, 0.30, 35));
			CAT.put("花店", new CatBench(120, 0.45, 45));
			CAT.put("书店", new CatBench(68, 0.62, 60));
			CAT.put("数码店", new CatBench(800, 0.93, 30));
			CAT.put("宠物店", new CatBench(160, 0.55, 40));
			CAT.put("便利店", new CatBench(35, 0.78, 600));
			CAT.put("母婴店", new CatBench(180, 0.65, 55));
		}
		/** 品类 -> 客单价基准。 */
		public static final Map<String, Double> BASE_PRICE = new HashMap<>();
		static {
			// Static initializers run in source order, so this block must stay below the one that
			// fills CAT or it would copy an empty map.
			for (Map.Entry<String, CatBench> e : CAT.entrySet())
				BASE_PRICE.put(e.getKey(), e.getValue().basePrice);
		}
		// 行业经验阈值
		public static final double MARGIN_EXCELLENT = 0.55, MARGIN_HEALTHY = 0.50, MARGIN_WARN = 0.30,
				MARGIN_DANGER = 0.15;
		/**
		 * Upper bounds on cost ÷ price, tested from the lowest upward, so a rate of exactly 0.45
		 * still rates healthy; the margin constants above are lower bounds tested from the highest
		 * down.
		 */
		public static final double FOODCOST_EXCELLENT = 0.30, FOODCOST_HEALTHY = 0.45, FOODCOST_WARN = 0.60;
		/**
		 * Ratios of monthly revenue to monthly fixed cost.
		 */
		public static final double COVERAGE_HEALTHY = 1.5, COVERAGE_WARN = 1.0;
		/**
		 * Bounds on group-buy price ÷ regular price; the displayed 折 figure is this ratio × 10, so
		 * 0.55 shows as 5.5折.
		 */
		public static final double GROUPON_DEEP = 0.55, GROUPON_SHALLOW = 0.72;
		public static final double TYPICAL_FIXED_MONTHLY = 60000.0;

		/** 经营目标 -> 阶段重点。 */
		public static final Map<String, String> GOAL_FOCUS = new HashMap<>();
		static {
			// Keys must equal Inputs.goal exactly; any other goal adds no step and no action.
			GOAL_FOCUS.put("引流", "放大流量：用团购/内容把陌生客拉进门，再用复购回收。");
			GOAL_FOCUS.put("利润", "守住毛利：以定价与成本结构为核心，避免无效折扣。");
			GOAL_FOCUS.put("复购", "锁住老客：以私域/会员沉淀一次性顾客，降低获客成本。");
			GOAL_FOCUS.put("品牌", "维护溢价：以价值感与差异化支撑价格，慎做深度折扣。");
		}
	}

	// ============== 结构化诊断产物（前端结论卡渲染） ==============
	public static class Finding {
		/**
		 * level is compared with equals when counting risk, so it must be exactly one of the four
		 * characters in the trailing comment.
		 */
		public String dimension, level, calc, conclusion, advice; // 优/良/警/危

		public Finding(String d, String l, String c, String con, String a) {
			dimension = d;
			level = l;
			calc = c;
			conclusion = con;
			advice = a;
		}
	}

	public static class Inputs {
		/**
		 * Each value is used only when its matching has* flag is true, so 0 with the flag set is
		 * real data while a nonzero value with the flag cleared is ignored.
		 */
		public double price = 0, cost = 0, competitorPrice = 0, dailyOrders = 0, grouponPrice = 0;
		public boolean hasPrice = false, hasCost = false, hasCompetitor = false, hasDaily = false, hasGroupon = false;
		public Double monthlyFixed = null; // 可空：未填则不触发月度推导
		/**
		 * A null category falls back to the default benchmark and omits the summary prefix; an
		 * empty goal skips goal advice.
		 */
		public String category, goal = "";
	}

	public static class Diagnosis {
		/**
		 * Steps carry fixed circled numbers, so a run that skips a block leaves a gap in the
		 * numbering.
		 */
		public List<String> steps = new ArrayList<>(); // ① ② ③ 推导步骤链
		public List<Finding> findings = new ArrayList<>(); // 结构化结论卡
		/**
		 * Insertion order is kept, so metrics appear in the order the blocks added them.
		 */
		public Map<String, String> metrics = new LinkedHashMap<>(); // 核心指标
		public String summary = "";
		public int score = 0;
		public String grade = "", riskLevel = "", priceBand = "";
		public List<String> topActions = new ArrayList<>();
	}

	// ============== 核心诊断（纯函数，无 IO）==============
	public static Diagnosis diagnose(Inputs in) {
		Diagnosis d = new Diagnosis();
		// Only supplied inputs become variables (price, cost, competitor, daily, groupon, fixed,
		// plus base); an expression naming a missing one throws and its block is skipped.
		Map<String, Double> env = new HashMap<>();
		if (in.hasPrice)
			env.put("price", in.price);
		if (in.hasCost)
			env.put("cost", in.cost);
		if (in.hasCompetitor)
			env.put("competitor", in.competitorPrice);
		if (in.hasDaily)
			env.put("daily", in.dailyOrders);
		if (in.hasGroupon)
			env.put("groupon", in.grouponPrice);
		if (in.monthlyFixed != null)
			env.put("fixed", in.monthlyFixed);

		CatBench bench = KB.CAT.getOrDefault(in.category, KB.CAT.get("中餐厅"));
		env.put("base", bench.basePrice);

		// gross and margin are reused by later cards and the score; gross stays 0 unless both
		// price and cost are present.
		double gross = 0, margin = 0;
		boolean hasMargin = false;
		if (in.hasPrice && in.hasCost) {
			try {
				// Price 50 and cost 20 give gross 30 and margin 0.60. With price 0 the margin
				// division throws, so hasMargin stays false and no margin metrics, card or step
				// are added, although gross already holds price − cost.
				gross = Calc.eval("price - cost", env);
				margin = Calc.eval("(price - cost) / price", env);
				hasMargin = true;
				d.metrics.put("单份毛利", String.format("%.1f 元", gross));
				d.metrics.put("毛利率", String.format("%.1f%%", margin * 100));
				d.steps.add(String.format(
						"① 核算单份毛利：售价 %.1f 元 − 成本 %.1f 元 = %.1f 元；毛利率 = (售价−成本) ÷ 售价 = %.1f%%。",
						in.price, in.cost, gross, margin * 100));
			} catch (CalcException ignored) {
			}
		}

		// 毛利健康度
		if (hasMargin) {
			String l, c, a;
			// Both bands below 0.30 rate 危; only the wording separates 15%–30% from under 15%.
			if (margin >= KB.MARGIN_EXCELLENT) {
				l = "优";
				c = "毛利结构优秀，有充足空间做活动与让利。";
				a = "可适度用利润空间做团购引流或会员折扣，放大流量。";
			} else if (margin >= KB.MARGIN_HEALTHY) {
				l = "良";
				c = "毛利处于健康线（≥50%）之上，结构稳健。";
				a = "维持当前定价，重点用差异化内容提升转化而非降价。";
			} else if (margin >= KB.MARGIN_WARN) {
				l = "警";
				c = "毛利偏薄（30%~50%），抗风险能力一般。";
				a = "优先优化供应链降本，或做套餐组合提升客单价，避免直接打折。";
			} else if (margin >= KB.MARGIN_DANGER) {
				l = "危";
				c = "毛利过低（15%~30%），长期难以覆盖运营成本。";
				a = "必须提价或重构成本结构；任何深度折扣都会亏损，慎用团购。";
			} else {
				l = "危";
				c = "毛利危急（<15%），卖一单亏一单。";
				a = "立即重构成本或提价，当前模式不可持续。";
			}
			d.findings.add(new Finding("毛利健康度", l,
					String.format("毛利率=%.1f%%，健康线%.0f%%", margin * 100, KB.MARGIN_HEALTHY * 100), c, a));
		}

		// 定价竞争力（vs 竞品）
		if (in.hasPrice && in.hasCompetitor && in.competitorPrice > 0) {
			try {
				// Price 30 against competitor 40 gives 0.75, which falls in the 0.70–0.85 band and
				// rates 优.
				double rp = Calc.eval("price / competitor", env);
				d.metrics.put("相对竞品定价", String.format("%.2f×", rp));
				d.steps.add(String.format("② 对比竞品：您定价 %.1f 元 ÷ 竞品同款 %.1f 元 = %.2f 倍，定位由此判断。", in.price,
						in.competitorPrice, rp));
				String l, c, a;
				// A price far above or far below the competitor rates 警; only moderate
				// undercutting rates 优.
				if (rp > 1.30) {
					l = "警";
					c = "定价偏高（超竞品 30%），存在客流流失风险。";
					a = "用更强价值感（环境/服务/赠品）支撑溢价，或推小份低价引流款。";
				} else if (rp >= 0.85) {
					l = "良";
					c = "定价与竞品基本持平，处于合理差异化区间。";
					a = "保持，用内容讲好差异化故事即可。";
				} else if (rp >= 0.70) {
					l = "优";
					c = "性价比突出（低于竞品 15%~30%），利于转化。";
					a = "用限量/稀缺感放大性价比优势，防止被当成廉价。";
				} else {
					l = "警";
					c = "折价过度（低于竞品 30%），未充分变现且拉低品牌。";
					a = "逐步回归正价，用套餐而非裸降价来保住感知价值。";
				}
				d.findings.add(
						new Finding("定价竞争力", l, String.format("相对竞品=%.2f×", rp), c, a));
			} catch (CalcException ignored) {
			}
		}

		// 团购折扣深度
		if (in.hasPrice && in.hasGroupon && in.grouponPrice > 0) {
			try {
				// Group-buy 21 on price 30 gives 0.70, shown as 7.0折, inside 0.55–0.72 and rated
				// 优.
				double dis = Calc.eval("groupon / price", env);
				d.steps.add(String.format("③ 团购折扣测算：团购价 %.1f 元 ÷ 正价 %.1f 元 = 打 %.1f 折，判断是否伤品牌。", in.grouponPrice, in.price,
						dis * 10));
				String l, c, a;
				if (dis < KB.GROUPON_DEEP) {
					l = "警";
					c = "折扣过深（<5.5 折），易伤品牌且毛利承压。";
					a = "把团购价拉回正价的 6~7 折区间，用满减/赠品替代裸降价。";
				} else if (dis <= KB.GROUPON_SHALLOW) {
					l = "优";
					c = "折扣处于健康引流区间（5.5~7.2 折）。";
					a = "可作为长期引流款，配合到店二次消费设计回收成本。";
				} else {
					l = "良";
					c = "让利偏浅（>7.2 折），转化刺激有限。";
					a = "若目标是引流，可再深 5~10 个点；若保利润则维持。";
				}
				d.findings.add(
						new Finding("团购折扣深度", l, String.format("团购/正价=%.2f（约%.1f折）", dis, dis * 10), c, a));
			} catch (CalcException ignored) {
			}
		}

		// 盈亏平衡量
		if (in.hasPrice && in.hasCost && in.monthlyFixed != null && gross > 0) {
			try {
				// 30 days per month: fixed 36000 with gross 30 gives 36000 ÷ 900 = 40 orders a
				// day. The gross > 0 guard keeps the divisor positive.
				double be = Calc.eval("fixed / ((price - cost) * 30)", env);
				d.metrics.put("日盈亏平衡单量", String.format("%.0f 单/天", be));
				d.steps.add(String.format("④ 盈亏平衡测算：月固定成本 %.0f 元 ÷ (单份毛利 %.1f 元 × 30 天) = 需 %.0f 单/天才能打平。", in.monthlyFixed,
						gross, be));
				String l, c, a;
				// Without daily orders only the break-even line is reported, at level 良.
				if (!in.hasDaily) {
					l = "良";
					c = "已给出打平线，填入日均单量可判断是否覆盖成本。";
					a = "把当前日均单量与此线对比：高于则盈利，低于则亏。";
				} else if (in.dailyOrders >= be) {
					l = "优";
					c = String.format("当前 %.0f 单/天 ≥ 打平线 %.0f 单/天，已盈利。", in.dailyOrders, be);
					a = "用增量营销（团购/私域）把多余毛利转化为更高利润。";
				} else {
					l = "危";
					c = String.format("当前 %.0f 单/天 < 打平线 %.0f 单/天，尚未覆盖固定成本。", in.dailyOrders, be);
					a = "必须提升单量（引流款+内容投放）或压缩固定成本，否则持续亏损。";
				}
				d.findings.add(new Finding("盈亏平衡", l, String.format("打平线=%.0f单/天", be), c, a));
			} catch (CalcException ignored) {
			}
		}

		// 客单价 vs 品类基准
		if (in.hasPrice && hasMargin) {
			try {
				// Only two cases produce a card: a healthy margin priced under 90% of the
				// benchmark, or a price at 130% or more of it; anything in between adds nothing.
				double vsBase = Calc.eval("price / base", env);
				if (margin >= KB.MARGIN_HEALTHY && vsBase < 0.90) {
					d.steps.add(String.format("⑤ 客单价对比品类基准 %.0f 元：您 %.1f 元（=基准的 %.0f%%），高毛利下仍有提价/组合空间。", bench.basePrice, in.price,
							vsBase * 100));
					d.findings.add(new Finding("客单价提升空间", "良",
							String.format("客单价/基准=%.0f%%", vsBase * 100),
							"毛利健康但定价低于品类基准，未充分变现。",
							"做「主推+副推」套餐组合或加价购，温和提升客单价 10%~20%。"));
				} else if (vsBase >= 1.30) {
					d.findings.add(new Finding("客单价提升空间", "警",
							String.format("客单价/基准=%.0f%%", vsBase * 100),
							"定价显著高于品类基准，需强价值感支撑。",
							"用环境/服务/稀缺性证明溢价合理，否则易流失价格敏感客。"));
				}
			} catch (CalcException ignored) {
			}
		}

		// 复购潜力
		if (hasMargin && margin >= 0.40) {
			// Any margin of 40% or more adds this card, independent of every other result.
			d.findings.add(new Finding("复购与私域", "良",
					String.format("毛利率=%.1f%%", margin * 100),
					"毛利足以支撑复购激励，老客是最便宜的增长来源。",
					"上线会员储值/积分，把一次性顾客沉淀为私域，降低获客成本。"));
		}

		// 成本率
		if (in.hasPrice && in.hasCost) {
			try {
				// Levels come from the fixed KB cost thresholds, not from the category's own
				// ratio, which is only quoted in the text.
				double costRate = Calc.eval("cost / price", env);
				d.metrics.put("成本率", String.format("%.1f%%", costRate * 100));
				String l, c, a;
				if (costRate <= KB.FOODCOST_EXCELLENT) {
					l = "优";
					c = String.format("成本率 %.1f%%，远低于品类基准 %.0f%%，供应链极优。", costRate * 100, bench.foodCostRatio * 100);
					a = "可把成本优势转为价格竞争力或更高毛利空间。";
				} else if (costRate <= KB.FOODCOST_HEALTHY) {
					l = "良";
					c = String.format("成本率 %.1f%% 处于健康区间（品类基准 %.0f%%）。", costRate * 100, bench.foodCostRatio * 100);
					a = "维持，重点提升转化与客单价而非继续压成本。";
				} else if (costRate <= KB.FOODCOST_WARN) {
					l = "警";
					c = String.format("成本率 %.1f%% 偏高（品类基准 %.0f%%），挤压利润。", costRate * 100, bench.foodCostRatio * 100);
					a = "议价/集采/替换高成本食材，把成本率压回 45% 以内。";
				} else {
					l = "危";
					c = String.format("成本率 %.1f%% 严重偏高，结构不可持续。", costRate * 100);
					a = "必须重构供应链或提价，否则毛利无法覆盖运营成本。";
				}
				d.findings.add(new Finding("成本率结构", l,
						String.format("成本率=%.1f%%（基准%.0f%%）", costRate * 100, bench.foodCostRatio * 100), c, a));
			} catch (CalcException ignored) {
			}
		}

		// 营收覆盖（经营可持续性）
		if (in.hasPrice && in.hasDaily && in.monthlyFixed != null) {
			try {
				double rev = Calc.eval("price * daily * 30", env);
				// Price 30 × 100 orders × 30 days = 90000; against fixed 60000 that is 1.5, rated
				// 优. A fixed cost of 0 makes the division throw and skips the card.
				double cover = Calc.eval("price * daily * 30 / fixed", env);
				d.metrics.put("月营收估算", String.format("%.0f 元", rev));
				d.metrics.put("营收覆盖倍数", String.format("%.2f×", cover));
				d.steps.add(String.format(
						"⑥ 月营收测算：客单价 %.1f 元 × 日均 %.0f 单 × 30 天 ≈ %.0f 元；÷ 月固定成本 %.0f 元 = 覆盖 %.2f 倍。",
						in.price, in.dailyOrders, rev, in.monthlyFixed, cover));
				String l, c, a;
				if (cover >= KB.COVERAGE_HEALTHY) {
					l = "优";
					c = String.format("营收是固定成本的 %.2f 倍，安全垫充足。", cover);
					a = "有空间做品牌投入与扩张，把富余利润再投资。";
				} else if (cover >= KB.COVERAGE_WARN) {
					l = "良";
					c = String.format("营收覆盖 %.2f 倍，仅略高于打平。", cover);
					a = "利润薄如刀片，优先提单量与客单价扩大安全垫。";
				} else {
					l = "危";
					c = String.format("营收仅覆盖固定成本的 %.2f 倍，入不敷出。", cover);
					a = "立即降本或提量，否则现金流将持续失血。";
				}
				d.findings.add(new Finding("营收覆盖", l, String.format("营收/固定成本=%.2f×", cover), c, a));
			} catch (CalcException ignored) {
			}
		}

		// 团购引流效率（单均让利 = 正价 − 团购价）
		if (in.hasPrice && in.hasGroupon && in.grouponPrice > 0) {
			try {
				// The per-order concession is regular price minus group-buy price, e.g. 30 − 21 =
				// 9.
				double yield = Calc.eval("price - groupon", env);
				d.metrics.put("团购单均让利", String.format("%.1f 元", yield));
				String txt = String.format("⑦ 团购引流效率：每卖 1 份团购让利 %.1f 元（正价 %.1f − 团价 %.1f）。", yield, in.price,
						in.grouponPrice);
				if (in.hasDaily) {
					// Scales the concession to a month of daily orders, e.g. 9 × 100 × 30 = 27000.
					double monthlyLoss = Calc.eval("(price - groupon) * daily * 30", env);
					d.metrics.put("团购月让利额", String.format("%.0f 元/月", monthlyLoss));
					txt += String.format("按日均 %.0f 单估算，每月团购让利约 %.0f 元。", in.dailyOrders, monthlyLoss);
				}
				d.steps.add(txt);
				String l, c, a;
				if (in.hasCost) {
					double unit = Math.max(gross, 0.01);
					// With gross 18 and concession 9 the discount still leaves profit per order
					// and rates 优; a concession equal to or above gross rates 警.
					if (yield < gross) {
						l = "优";
						c = String.format("团购每单净亏 %.1f 元（<单份毛利 %.1f），可控获客成本。", yield, gross);
						a = "把它当广告费：用回购/加购把净亏在 2~3 次复购内赚回。";
					} else {
						l = "警";
						c = String.format("团购每单净亏 %.1f 元 ≥ 单份毛利 %.1f 元，让利已吞掉全部毛利。", yield, gross);
						a = "除非能换来高价值新客与强复购，否则应回调团购价保住毛利。";
					}
				} else {
					l = "良";
					c = "已知团购让利幅度，补填成本可算净亏损与回本单量。";
					a = "用「团价−成本」算每单净亏，再除以到店二次消费毛利得回本所需新客数。";
				}
				d.findings.add(new Finding("团购引流效率", l,
						String.format("单均让利=%.1f元", yield), c, a));
			} catch (CalcException ignored) {
			}
		}

		// 经营目标定向建议
		if (in.goal != null && !in.goal.isEmpty()) {
			String focus = KB.GOAL_FOCUS.get(in.goal);
			if (focus != null) {
				d.steps.add(String.format("⑧ 经营目标【%s】：%s", in.goal, focus));
				// Goal actions are added before any 危 actions, so they lead the list and, being
				// non-empty, keep the single-警 fallback below from firing.
				d.topActions.add("目标「" + in.goal + "」优先：" + focus);
				// The extra action depends on data: 引流 needs a group-buy price and 利润 needs a
				// computed margin; 复购 and 品牌 need nothing.
				if (in.goal.equals("引流") && in.hasGroupon) {
					d.topActions.add("用 5.5~7.2 折团购作长期引流款，并设计到店二次消费回收成本。");
				} else if (in.goal.equals("利润") && hasMargin) {
					d.topActions.add(String.format("毛利 %.1f%% 为利润核心，避免任何低于成本率的裸降价。", margin * 100));
				} else if (in.goal.equals("复购")) {
					d.topActions.add("上线会员储值/积分，把一次性顾客沉淀为私域，复购是最便宜的增长。");
				} else if (in.goal.equals("品牌")) {
					d.topActions.add("以价值感与差异化支撑溢价，团购折扣勿低于 5.5 折以免伤品牌。");
				}
			}
		}

		// ============== 综合加权评分 ==============
		// 权重：毛利 0.30 / 盈亏 0.20 / 月营收覆盖 0.15 / 成本率 0.10 / 定价竞争力 0.15 / 团购折扣 0.10
		// 只计入有数据的维度，总分按已计入权重归一化
		double totalScore = 0, totalW = 0;
		// dims counts the scored dimensions and is shown in the composite card's calc text.
		int dims = 0;
		// Uses the same margin bands as the margin card, mapped to 100/85/55/30/10.
		if (hasMargin) {
			double s;
			if (margin >= KB.MARGIN_EXCELLENT) {
				s = 100;
			} else if (margin >= KB.MARGIN_HEALTHY) {
				s = 85;
			} else if (margin >= KB.MARGIN_WARN) {
				s = 55;
			} else if (margin >= KB.MARGIN_DANGER) {
				s = 30;
			} else {
				s = 10;
			}
			totalScore += s * 0.30;
			totalW += 0.30;
			dims++;
		}
		// Requires the same inputs as the break-even card plus daily orders, so a line without a
		// daily figure is not scored.
		if (in.hasPrice && in.hasCost && in.monthlyFixed != null && gross > 0 && in.hasDaily) {
			// 盈亏平衡（用户给出日均单量，对比打平线）
			double be = in.monthlyFixed / (gross * 30);
			// Worked example: break-even 100 and daily 80 score 80. Any daily at or above
			// break-even caps at 100, and so does a break-even of 0 (no fixed cost).
			double s = be > 0 ? Math.min(100, 100 * (in.dailyOrders / be)) : 100;
			totalScore += s * 0.20;
			totalW += 0.20;
			dims++;
		}
		if (in.hasPrice && in.hasDaily && in.monthlyFixed != null) {
			// 月营收覆盖
			double rev = in.price * in.dailyOrders * 30;
			// No revenue covers nothing, even with no fixed cost.
			double cover = rev > 0 ? rev / in.monthlyFixed : 0;
			// Piecewise: cover 1.2 scores 100 × 1.2 ÷ 1.5 = 80, cover 0.5 scores 60 × 0.5 = 30. A
			// fixed cost of 0 with positive revenue divides to infinity and scores 100.
			double s = cover >= KB.COVERAGE_HEALTHY ? 100 : (cover >= KB.COVERAGE_WARN ? 100 * (cover / KB.COVERAGE_HEALTHY) : 60 * (cover / KB.COVERAGE_WARN));
			totalScore += s * 0.15;
			totalW += 0.15;
			dims++;
		}
		if (in.hasPrice && in.hasCost) {
			// 成本率
			double costRate = in.cost / in.price;
			// Uses the same cost bands as the cost-rate card, mapped to 100/85/55/30.
			double s = costRate <= KB.FOODCOST_EXCELLENT ? 100 : (costRate <= KB.FOODCOST_HEALTHY ? 85 : (costRate <= KB.FOODCOST_WARN ? 55 : 30));
			totalScore += s * 0.10;
			totalW += 0.10;
			dims++;
		}
		if (in.hasPrice && in.hasCompetitor && in.competitorPrice > 0) {
			// 定价竞争力（vs 竞品）
			double rp = in.price / in.competitorPrice;
			// Scoring bands differ from the card's levels: a ratio of 1.40 scores 75 here while
			// its card rates 警.
			double s = (rp >= 0.85 && rp <= 1.30) ? 100 : ((rp >= 0.70 && rp <= 1.50) ? 75 : 50);
			totalScore += s * 0.15;
			totalW += 0.15;
			dims++;
		} else if (in.hasPrice) {
			// 没竞品数据：用 vs 品类基准粗算
			double vsBase = in.price / bench.basePrice;
			// Only runs without a competitor price, and takes the same 0.15 weight so the pricing
			// slot is always filled when a price exists.
			double s = (vsBase >= 0.90 && vsBase <= 1.20) ? 100 : ((vsBase >= 0.70 && vsBase <= 1.50) ? 75 : 55);
			totalScore += s * 0.15;
			totalW += 0.15;
			dims++;
		}
		if (in.hasPrice && in.hasGroupon && in.grouponPrice > 0) {
			// 团购折扣深度（健康区间 5.5~7.2 折为佳）
			double disc = in.grouponPrice / in.price;
			// Inside the healthy band scores 100, shallower 75, deeper 60.
			double s = (disc >= KB.GROUPON_DEEP && disc <= KB.GROUPON_SHALLOW) ? 100
					: (disc < KB.GROUPON_DEEP ? 60 : 75);
			totalScore += s * 0.10;
			totalW += 0.10;
			dims++;
		}
		// Example with price 50, cost 20, category 中餐厅 and nothing else: margin 100 × 0.30 + cost
		// rate 85 × 0.10 + price vs base 0.67 scoring 55 × 0.15 = 46.75, divided by weight 0.55
		// gives 85, grade S.
		d.score = totalW > 0 ? (int) Math.round(totalScore / totalW) : 0;
		d.grade = d.score >= 85 ? "S" : (d.score >= 70 ? "A" : (d.score >= 55 ? "B" : (d.score >= 40 ? "C" : "D")));
		d.metrics.put("综合健康分", String.format("%d / 100（%s 级）", d.score, d.grade));
		// The composite card is always added. With no usable input totalW stays 0, the score is 0
		// and the grade D, so this card is 危 and alone makes the overall risk 危.
		d.findings.add(new Finding("综合健康分",
				d.grade.equals("S") || d.grade.equals("A") ? "优" : (d.grade.equals("B") ? "良" : (d.grade.equals("C") ? "警" : "危")),
				String.format("加权%d维=%d分→%s级", dims, d.score, d.grade),
				String.format("综合经营健康分 %d 分（%s 级）。", d.score, d.grade),
				d.score >= 70 ? "整体稳健，可放心放大运营投入。" : (d.score >= 55 ? "有优化空间，优先处理告警维度。" : "多项指标承压，需尽快止血并重构。")));


		// ============== 现金流可持续性（月营收 vs 月固定成本）==============
		if (in.hasDaily && in.monthlyFixed != null && in.hasPrice) {
			try {
				double monthlyRevenue = Calc.eval("price * daily * 30", env);
				// Runs after scoring, so this card never changes the score, but its 危 still counts
				// toward the risk level and action list.
				if (monthlyRevenue < in.monthlyFixed) {
					double gap = in.monthlyFixed - monthlyRevenue;
					d.metrics.put("月度资金缺口", String.format("%.0f 元/月", gap));
					d.findings.add(new Finding("现金流跑道", "危",
							String.format("月营收%.0f < 固定成本%.0f，缺口%.0f/月", monthlyRevenue, in.monthlyFixed, gap),
							"当前模型月度净流出，现金在持续消耗。",
							"立即提量/提价/降本任一项止血；若无可动用现金储备，需外部注资或收缩。"));
				}
			} catch (CalcException ignored) {}
		}

		// ============== 建议定价带（保健康线毛利的最低价 + 竞品锚定区间）==============
		if (in.hasCost) {
			try {
				// The floor keeps a 50% margin: cost ÷ (1 − 0.5) doubles the cost, so cost 20
				// gives 40. The constant is concatenated as text and tokenizes as an ordinary
				// number.
				double floor = Calc.eval("cost / (1 - " + KB.MARGIN_HEALTHY + ")", env);
				String band = String.format("≥ %.0f 元（保 %.0f%% 毛利底线）", floor, KB.MARGIN_HEALTHY * 100);
				if (in.hasCompetitor && in.competitorPrice > 0) {
					// Anchors the band at 90%–115% of the competitor price, e.g. 40 gives 36~46.
					band += String.format("；竞品锚定 %.0f~%.0f 元", in.competitorPrice * 0.9, in.competitorPrice * 1.15);
				}
				d.priceBand = band;
				d.metrics.put("建议定价带", band);
			} catch (CalcException ignored) {}
		}

		// ============== 风险定级（看到问题排第一）+ 行动清单 ==============
		// 综合判定：有任一"危"则全局危；有"警"则全局警；否则按综合分定优或良
		int dangerCount = 0, warnCount = 0;
		// Counts every card added above, including the composite and cash-flow cards.
		for (Finding f : d.findings) {
			if (f.level.equals("危")) {
				dangerCount++;
			} else if (f.level.equals("警")) {
				warnCount++;
			}
		}
		// One 危 card outweighs any score; only with no 危 or 警 does the score choose between 优 (70
		// or more) and 良.
		if (dangerCount > 0) {
			d.riskLevel = "危";
		} else if (warnCount > 0) {
			d.riskLevel = "警";
		} else if (d.score >= 70) {
			d.riskLevel = "优";
		} else {
			d.riskLevel = "良";
		}
		// 行动清单：列出全部高危项；没有任何行动时取第一条告警
		for (Finding f : d.findings) {
			// Every 危 card is appended in the order the cards were added, after any goal actions
			// already in the list.
			if (f.level.equals("危")) {
				d.topActions.add("【高危】" + f.dimension + "：" + f.advice);
			}
		}
		// Only when nothing at all was added does the earliest 警 card become the single action.
		if (d.topActions.isEmpty()) {
			for (Finding f : d.findings) {
				if (f.level.equals("警")) {
					d.topActions.add(f.dimension + "：" + f.advice);
					break;
				}
			}
		}

		// ============== 总结（可执行：风险定级 + 行动清单）==============
		StringBuilder s = new StringBuilder();
		// Built from score, grade, risk and the counts above, so it must come after all cards and
		// the risk pass.
		s.append("【本地专家诊断】");
		if (in.category != null && !in.category.isEmpty()) {
			s.append(in.category).append("：");
		}
		s.append(String.format("综合健康分 %d（%s 级），风险定级 %s。", d.score, d.grade, d.riskLevel));
		if (d.findings.isEmpty()) {
			s.append("已记录参数，请补充客单价/成本等更多数据以获得完整诊断。");
		} else {
			// The wording follows the same precedence as the risk level: danger count first, then
			// warnings.
			if (dangerCount > 0) {
				s.append("存在 ").append(dangerCount).append(" 项高危，需优先处理；");
			} else if (warnCount > 0) {
				s.append("整体稳健，有 ").append(warnCount).append(" 项可优化；");
			} else {
				s.append("各项指标健康，可放心放大运营；");
			}
			s.append("共 ").append(d.findings.size()).append(" 条结构化建议。");
		}
		d.summary = s.toString();
		return d;
	}
}
