/*
 * Matches a page's class name against keyword lists grouped by page type and returns the first
 * type with a matching keyword. Rules come from the defaults or from a JSON object that parse
 * copies into an insertion-ordered map. The order in which keys() yields the types therefore
 * decides which type wins when several match.
 */
package com.ss.android.dypay.base.classify

import org.json.JSONObject

/**
 * Tells whether a foreign page on top of the pay flow is a known "unexpected page": a page type
 * matches when the class name contains one of its keywords (case ignored).
 */
class PageClassifier(private val rules: Map<String, List<String>> = DEFAULT_RULES) {

    class Classification(val matched: Boolean, val pageType: String)

    fun classify(className: String?): Classification {
        if (!className.isNullOrEmpty()) {
            for ((type, keywords) in rules) {
                // Empty keywords are skipped because every string contains the empty string, so
                // one would match any name.
                if (keywords.any { it.isNotEmpty() && className.contains(it, ignoreCase = true) }) {
                    return Classification(true, type)
                }
            }
        }
        /**
         * A null or empty name, or no match at all, gives an unmatched result with an empty page
         * type.
         */
        return Classification(false, "")
    }

    companion object {
        /** The system app chooser and resolver, shown when the pay intent is not opened directly. */
        val DEFAULT_RULES = mapOf("chooser" to listOf("ChooserActivity", "ResolverActivity"))

        /** {"page_type": ["keyword", ...], ...}; a missing or empty object keeps the defaults. */
        fun parse(json: JSONObject?): PageClassifier {
            if (json == null || json.length() == 0) return PageClassifier()
            val rules = LinkedHashMap<String, List<String>>()
            for (type in json.keys()) {
                // A key whose value is not an array is dropped; if every key is dropped, the rules
                // are empty and classify never matches.
                val array = json.optJSONArray(type) ?: continue
                rules[type] = (0 until array.length()).map { array.optString(it) }
            }
            return PageClassifier(rules)
        }
    }
}
