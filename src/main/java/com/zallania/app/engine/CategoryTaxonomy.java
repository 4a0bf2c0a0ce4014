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
