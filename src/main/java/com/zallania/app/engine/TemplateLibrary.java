package com.zallania.app.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The copy library: store categories, each category's template data, and the corpus pools.
 * Class initialisation is the corpus prewarm: it builds the taxonomy and merges the corpus parts.
 */
public class TemplateLibrary {

    /** A category's feature, scene, attribute and angle phrases. */
    public static class CatData {
        public final String[] feat, scene, attr, angle;

        public CatData(String[] feat, String[] scene, String[] attr, String[] angle) {
            this.feat = feat; this.scene = scene; this.attr = attr; this.angle = angle;
        }
    }

    /** Corpus pools by name (DY_HOOKS, WX_ENDINGS, …). */
    public static final Map<String, List<String>> POOLS = new LinkedHashMap<>();
    /** Templates by name, as the corpus parts hand them on. */
    public static final Map<String, String[]> TEMPLATES = new LinkedHashMap<>();

    public static final String[] CATEGORIES;

    static {
        CategoryTaxonomy.init();
        CorpusExpansion.expand();
        CATEGORIES = CategoryTaxonomy.getAllChildren();
    }

    private TemplateLibrary() {}

    public static void mergeCorpus(String[] dyHooks, String[] dyCta, String[] dyTags,
                                   String[] xhsHooks, String[] xhsEndings, String[] wxHooks,
                                   String[] wxEndings, String[] dpEnv, String[] dpService,
                                   String[] gpHooks, String[] cmOpeners, Map<String, String[]> templates) {
        append("DY_HOOKS", dyHooks); append("DY_CTA", dyCta); append("DY_TAGS", dyTags);
        append("XHS_HOOKS", xhsHooks); append("XHS_ENDINGS", xhsEndings);
        append("WX_HOOKS", wxHooks); append("WX_ENDINGS", wxEndings);
        append("DP_ENV", dpEnv); append("DP_SERVICE", dpService);
        append("GP_HOOKS", gpHooks); append("CM_OPENERS", cmOpeners);
        TEMPLATES.putAll(templates);
    }

    private static void append(String pool, String[] items) {
        POOLS.computeIfAbsent(pool, k -> new ArrayList<>()).addAll(Arrays.asList(items));
    }
}
