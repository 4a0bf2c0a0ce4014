/*
 * Placeholder: this corpus part's text is not in the project, so install adds nothing.
 */
package com.zallania.app.engine;

import java.util.List;
import java.util.Map;

final class CorpusPart3 {
    static void install(Map<String, List<String>> buckets, Map<String, String[]> templates) { }
}
