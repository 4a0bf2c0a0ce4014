package com.zallania.app.engine;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the extra corpus buckets from CorpusParts 0-4 and merges them
 * into TemplateLibrary. take() turns a bucket into an array (empty if absent).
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
        Map<String,List<String>> bk = new HashMap<String,List<String>>();
        // The linked map keeps entries in the order the parts add them, and the parts install in
        // ascending order from 0 to 4.
        Map<String,String[]> te = new LinkedHashMap<String,String[]>();
        CorpusPart0.install(bk,te); CorpusPart1.install(bk,te);
        CorpusPart2.install(bk,te); CorpusPart3.install(bk,te); CorpusPart4.install(bk,te);
        TemplateLibrary.mergeCorpus(
            take(bk,"DY_HOOKS_X"),take(bk,"DY_CTA_X"),take(bk,"DY_TAGS_X"),
            take(bk,"XHS_HOOKS_X"),take(bk,"XHS_ENDINGS_X"),take(bk,"WX_HOOKS_X"),
            take(bk,"WX_ENDINGS_X"),take(bk,"DP_ENV_X"),take(bk,"DP_SERVICE_X"),
            take(bk,"GP_HOOKS_X"),take(bk,"CM_OPENERS_X"), te);
    }
}
