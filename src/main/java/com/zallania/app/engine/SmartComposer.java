/*
 * Picks entries from pools at random while steering away from recent picks, rejects picks whose
 * wording clashes with an anchor text, lightly rewrites text by swapping synonyms and emoji, and
 * compares new text with a rolling history of earlier outputs. Two pieces of static state are
 * shared by every caller: RECENT_IDX, the recent picks per category, and RECENT_OUTPUTS, the
 * history list. pickDistinct and pickCompatible both draw through pickSmart, so they advance the
 * same rotation. remember or loadHistory fill the history that tooSimilar reads, and reset clears
 * both.
 */
package com.zallania.app.engine;

// Randomised picking, coherence checks and light variation for generated copy.
public class SmartComposer {
   private static final java.util.Random rnd = new java.util.Random();
   /**
    * Caps RECENT_OUTPUTS for both remember and loadHistory.
    */
   private static final int MAX_HISTORY = 20;

   /* ================================================================
    *  1. SMART RANDOM + DISTINCT SAMPLING
    * ================================================================ */
   private static final int MAX_RECENT = 8;
   /**
    * Against a weight of 1.0, a recent index is 25 times less likely to be drawn than a fresh one.
    */
   private static final double RECENT_WEIGHT = 0.04;
   /**
    * Holds array positions rather than items, oldest first, so two pools used under one category
    * name share and disturb each other's rotation.
    */
   private static final java.util.Map<String, java.util.LinkedList<Integer>> RECENT_IDX = new java.util.HashMap<String, java.util.LinkedList<Integer>>();

   // Recently picked indices of a category get a low weight, so picks rotate.
   public static synchronized <T> T pickSmart(T[] pool, String category) {
      if (pool == null || pool.length == 0) return null;
      if (pool.length == 1) return pool[0];
      java.util.LinkedList<Integer> recent = RECENT_IDX.get(category);
      if (recent == null) { recent = new java.util.LinkedList<Integer>(); RECENT_IDX.put(category, recent); }
      double[] w = new double[pool.length]; double sum = 0;
      for (int i = 0; i < pool.length; i++) { w[i] = recent.contains(i) ? RECENT_WEIGHT : 1.0; sum += w[i]; }
      // A roulette draw. With 4 entries and index 1 recent, the weights are 1, 0.04, 1, 1 and sum
      // to 3.04; r=1.02 drops to 0.02 after i=0 and to -0.02 at i=1, so index 1 is picked. The
      // last-index default covers rounding that leaves r just above zero.
      double r = rnd.nextDouble() * sum; int pick = pool.length - 1;
      for (int i = 0; i < pool.length; i++) { r -= w[i]; if (r <= 0) { pick = i; break; } }
      // Removing the index first moves a repeat pick to the newest end instead of listing it
      // twice.
      recent.remove(Integer.valueOf(pick)); recent.addLast(pick);
      // A pool of 2 keeps 1 recent index, a pool of 5 keeps 2, and a pool of 40 keeps 8, so at
      // least half of any pool stays at full weight.
      int keep = Math.min(Math.max(1, pool.length/2), MAX_RECENT);
      while (recent.size() > keep) recent.removeFirst();
      return pool[pick];
   }

   /**
    * Draws through pickSmart until n distinct positions are found or 6 times the pool length has
    * been tried, then tops up in array order; a zero or negative n returns an empty list.
    */
   public static <T> java.util.List<T> pickDistinct(T[] pool, int n, String category) {
      java.util.List<T> out = new java.util.ArrayList<T>();
      if (pool == null || pool.length == 0) return out;
      n = Math.min(n, pool.length);
      java.util.Set<Integer> picked = new java.util.HashSet<Integer>();
      int guard = 0;
      while (out.size() < n && guard++ < pool.length * 6) {
         T item = pickSmart(pool, category);
         // Equal values map to the first matching position, so duplicate values in a pool count
         // once here.
         int idx = indexOf(pool, item);
         if (idx >= 0 && picked.add(idx)) out.add(item);
      }
      for (int i = 0; i < pool.length && out.size() < n; i++) if (picked.add(i)) out.add(pool[i]);
      return out;
   }
   private static <T> int indexOf(T[] a,T o){for(int i=0;i<a.length;i++){T e=a[i];if(e==o||(e!=null&&e.equals(o)))return i;}return-1;}

   /* ================================================================
    *  2. COHERENCE GUARD (hard conflicts)
    * ================================================================ */
   private static final String[][] CONFLICT_GROUPS = new String[][]{
      {"深夜|凌晨|夜宵|夜归|加班到|晚上十点|打烊","早餐|清晨|早晨|一大早|晨间|开门第一"},
      {"亲子|带娃|孩子|儿童|全家老小|一家三口|老人","情侣|约会|二人世界|表白|求婚|浪漫烛光"},
      {"商务|宴请|接待|谈生意|正式场合|签约","撸串|路边摊|随便吃|接地气|苍蝇馆子|蹲着吃"},
      {"安静|私密|静谧|独处|不被打扰|一个人","热闹|喧闹|人声鼎沸|推杯换盏|排长队|挤满"},
      {"高端|奢华|米其林|人均三百|轻奢","平价|便宜|学生党|人均二十|穷鬼套餐"},
      {"深夜|凌晨|夜宵|夜归|加班到|晚上十点|打烊","亲子|带娃|孩子|儿童|全家老小|一家三口"}};
   /**
    * Alternatives are separated by '|', and empty alternatives are skipped.
    */
   private static boolean hitAny(String t,String alt){for(String w:alt.split("\\|")){if(!w.isEmpty()&&t.contains(w))return true;}return false;}
   /**
    * Reports a conflict when one text hits one side of a group and the other text hits the
    * opposite side. For example, "深夜" against "早餐" trips the first group, while a single text that
    * hits both sides is not a conflict on its own.
    */
   public static boolean conflicts(String a, String b) {
      if (a == null || b == null) return false;
      for (String[] g : CONFLICT_GROUPS) {
         boolean ah = hitAny(a,g[0]), am = hitAny(a,g[1]), bh = hitAny(b,g[0]), bm = hitAny(b,g[1]);
         if ((ah && bm) || (am && bh)) return true;
      }
      return false;
   }
   public static <T> T pickCompatible(T[] pool, String cat, String anchor, int maxTry) {
      T c = pickSmart(pool, cat);
      if (anchor == null || c == null) return c;
      // After maxTry re-picks the last candidate is returned even if it still conflicts, and every
      // retry advances the rotation state.
      for (int i = 0; i < maxTry && conflicts(String.valueOf(c), anchor); i++) c = pickSmart(pool, cat);
      return c;
   }

   /* ================================================================
    *  3. ANTI-DUPLICATION (light synonym/emoji rotation)
    * ================================================================ */
   private static final String[][] SYNONYMS = new String[][]{
      {"真的","确实","的确"},{"推荐","安利","强推"},{"氛围感","调性","格调"},
      {"回头客","老顾客","熟客"},{"性价比","质价比"},{"排队","等位"},
      {"打卡","探店"},{"宝藏","私藏"},{"良心","厚道"},{"惊艳","惊喜"},
      {"划算","实惠"},{"火爆","爆火"},{"精致","考究"}};
   private static final String[][] SYN_PREDICATE = {{"太好吃了","太绝了","好吃到哭"},{"绝了","封神了","上头了"}};
   private static final String[][] EMOJI_SETS = new String[][]{
      {"🔥","💥","⚡","✨"},{"😭","🥹","😍","🤤"},{"📍","🗺️","🧭"},
      {"🎁","🎀","💝"},{"💡","📌","🔖"},{"⏰","🕐","📅"}};
   /**
    * These are per-word chances of applying a swap once the word is found.
    */
   private static final double VARY_RATE = 0.55, EMOJI_RATE = 0.4;
   /**
    * Uses a lookahead, so the following punctuation is checked but not consumed or replaced.
    */
   private static final String SENTENCE_END = "(?=[，。！？、；：~～…\\s\"'）】\\)\\]]|$)";

   public static String vary(String text) {
      if (text == null || text.isEmpty()) return text;
      // Each set changes at most one word. A draw equal to the word ends that set, and a miss at a
      // sentence end moves on to the set's next word.
      for (String[] set : SYN_PREDICATE) {
         for (String w : set) {
            if (text.contains(w) && rnd.nextDouble() < VARY_RATE) {
               String rep = set[rnd.nextInt(set.length)];
               if (rep.equals(w)) break;
               String out = text.replaceFirst(java.util.regex.Pattern.quote(w) + SENTENCE_END, java.util.regex.Matcher.quoteReplacement(rep));
               if (!out.equals(text)) { text = out; break; }
            }
         }
      }
      for (String[] set : SYNONYMS) {
         for (String w : set) {
            if (text.contains(w) && rnd.nextDouble() < VARY_RATE) {
               String rep = set[rnd.nextInt(set.length)];
               // Only the first occurrence is swapped, while the emoji pass below replaces every
               // occurrence.
               if (!rep.equals(w)) text = text.replaceFirst(java.util.regex.Pattern.quote(w), java.util.regex.Matcher.quoteReplacement(rep));
               break;
            }
         }
      }
      for (String[] set : EMOJI_SETS) {
         for (String e : set) {
            if (text.contains(e) && rnd.nextDouble() < EMOJI_RATE) {
               String rep = set[rnd.nextInt(set.length)];
               if (!rep.equals(e)) text = text.replace(e, rep);
               break;
            }
         }
      }
      return text;
   }

   /* ================================================================
    *  4. HISTORY SIMILARITY CHECK
    * ================================================================ */
   private static final java.util.LinkedList<String> RECENT_OUTPUTS = new java.util.LinkedList<String>();
   /**
    * Compares shared grams against the smaller set. With 3 shared grams out of 4 and 10, 3/4=0.75
    * reaches the threshold, so a short text contained in a longer one scores 1.0.
    */
   private static final double SIMILAR_THRESHOLD = 0.72;
   public static synchronized void remember(String text) {
         if (text == null || text.trim().isEmpty()) return;
         RECENT_OUTPUTS.addLast(text);
         while (RECENT_OUTPUTS.size() > MAX_HISTORY) RECENT_OUTPUTS.removeFirst();
   }
   public static synchronized boolean tooSimilar(String text) {
         if (text == null || text.isEmpty()) return false;
         java.util.Set<String> g = grams(text);
         if (g.isEmpty()) return false;
         // The grams of each history entry are rebuilt on every call.
         for (String p : RECENT_OUTPUTS) if (similarity(g, grams(p)) >= SIMILAR_THRESHOLD) return true;
         return false;
   }
   public static double similarity(String a, String b) { return similarity(grams(a), grams(b)); }
   private static double similarity(java.util.Set<String> a, java.util.Set<String> b) {
      if (a.isEmpty() || b.isEmpty()) return 0.0;
      int inter = 0; for (String s : a) if (b.contains(s)) inter++;
      return (double) inter / Math.min(a.size(), b.size());
   }
   // 3-character shingles taken every 2 characters, ignoring whitespace, punctuation and digits.
   private static java.util.Set<String> grams(String s) {
      java.util.Set<String> out = new java.util.HashSet<String>();
      if (s == null) return out;
      // \p{Punct} matches ASCII punctuation only, so full-width Chinese punctuation stays in the
      // text.
      s = s.replaceAll("[\\s\\p{Punct}\\d]", "");
      final int N = 3;
      // "好吃好喝好玩" yields "好吃好" and "好喝好", and text shorter than 3 characters yields no grams, which
      // tooSimilar treats as not similar.
      for (int i = 0; i + N <= s.length(); i += 2) out.add(s.substring(i, i + N));
      return out;
   }

   public static synchronized void loadHistory(java.util.List<String> posts) {
      // Replaces the history rather than appending to it, and a null list leaves it empty.
      RECENT_OUTPUTS.clear(); if (posts == null) return;
      for (String p : posts) {
         if (p != null && !p.trim().isEmpty()) RECENT_OUTPUTS.addLast(p);
         // Keeps the last MAX_HISTORY non-blank posts in list order, dropping from the front as
         // remember does.
         while (RECENT_OUTPUTS.size() > MAX_HISTORY) RECENT_OUTPUTS.removeFirst();
      }
   }
   public static synchronized void reset() { RECENT_IDX.clear(); RECENT_OUTPUTS.clear(); }
}
