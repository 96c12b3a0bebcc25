/*
 * Detects, at the end of a text, either a number followed by a unit alias or a short arithmetic
 * expression, and formats numbers for display. findQuantity walks ALIASES longest first and
 * resolves each alias to a key of UNITS. UNITS gives every key a category and a size in that
 * category's 1.0 unit, and UNIT_RELATIONS lists other keys tied to each key. findExpression scans
 * back over OPERATORS characters and checks the run for operands, operators and parenthesis depth.
 * formatNumber picks decimal places by magnitude, and formatPair builds two labelled strings from
 * it. Every table is fixed when the object initialises.
 */
package app.calc

import java.util.Locale

object UnitConverter {
    /**
     * These are the characters a trailing expression may contain. Space and tab are included, so
     * findExpression's backward scan runs over spaces: in "abc 12×3" it stops only at 'c'.
     */
    val OPERATORS = "0123456789.+-*/×÷%^() \t".toSet()
    /**
     * Ten numeral characters indexed by digit 0–9. The two arrays below hold suffixes for
     * positions within a four-digit group and for the groups themselves, with index 0 empty in
     * both.
     */
    const val CHINESE_DIGITS = "零壹贰叁肆伍陆柒捌玖"
    val CHINESE_UNITS = arrayOf("", "拾", "佰", "仟")
    val CHINESE_LARGE_UNITS = arrayOf("", "万", "亿", "万亿")
    /**
     * Keyed by the same string passed as each UnitSpec's first argument. The third argument is the
     * unit's size in its category's 1.0 unit, e.g. ft 0.3048 m, kb 1024 b, 亩 666.67 ㎡. Temperature
     * and currency entries carry 0.0 instead.
     */
    val UNITS =
        buildMap<String, UnitSpec> {
            put("mm", UnitSpec("mm", "len", 0.001))
            put("cm", UnitSpec("cm", "len", 0.01))
            put("m", UnitSpec("m", "len", 1.0))
            put("km", UnitSpec("km", "len", 1000.0))
            put("in", UnitSpec("in", "len", 0.0254))
            put("ft", UnitSpec("ft", "len", 0.3048))
            put("yd", UnitSpec("yd", "len", 0.9144))
            put("mi", UnitSpec("mi", "len", 1609.344))
            put("nmi", UnitSpec("nmi", "len", 1852.0))
            put("尺", UnitSpec("尺", "len", 0.3333333333333333))
            put("寸", UnitSpec("寸", "len", 0.03333333333333333))
            put("丈", UnitSpec("丈", "len", 3.3333333333333335))
            put("里", UnitSpec("里", "len", 500.0))
            put("mg", UnitSpec("mg", "mass", 1.0E-6))
            put("g", UnitSpec("g", "mass", 0.001))
            put("kg", UnitSpec("kg", "mass", 1.0))
            put("t", UnitSpec("t", "mass", 1000.0))
            put("lb", UnitSpec("lb", "mass", 0.45359237))
            put("oz", UnitSpec("oz", "mass", 0.028349523125))
            put("斤", UnitSpec("斤", "mass", 0.5))
            put("两", UnitSpec("两", "mass", 0.05))
            put("㎡", UnitSpec("㎡", "area", 1.0))
            put("k㎡", UnitSpec("k㎡", "area", 1000000.0))
            put("ha", UnitSpec("ha", "area", 10000.0))
            put("亩", UnitSpec("亩", "area", 666.6666666666666))
            put("acre", UnitSpec("acre", "area", 4046.8564224))
            put("ml", UnitSpec("ml", "vol", 0.001))
            put("l", UnitSpec("l", "vol", 1.0))
            put("m³", UnitSpec("m³", "vol", 1000.0))
            put("gal", UnitSpec("gal", "vol", 3.785411784))
            put("m/s", UnitSpec("m/s", "spd", 1.0))
            put("km/h", UnitSpec("km/h", "spd", 0.2777777777777778))
            put("mph", UnitSpec("mph", "spd", 0.44704))
            put("kn", UnitSpec("kn", "spd", 0.514444))
            put("b", UnitSpec("b", "data", 1.0))
            put("kb", UnitSpec("kb", "data", 1024.0))
            put("mb", UnitSpec("mb", "data", 1048576.0))
            put("gb", UnitSpec("gb", "data", 1.073741824E9))
            put("tb", UnitSpec("tb", "data", 1.099511627776E12))
            put("℃", UnitSpec("℃", "temp", 0.0))
            put("℉", UnitSpec("℉", "temp", 0.0))
            put("k", UnitSpec("k", "tempK", 0.0))
            put("cny", UnitSpec("cny", "cur", 0.0))
            put("usd", UnitSpec("usd", "cur", 0.0))
            put("eur", UnitSpec("eur", "cur", 0.0))
            put("jpy", UnitSpec("jpy", "cur", 0.0))
            put("gbp", UnitSpec("gbp", "cur", 0.0))
            put("hkd", UnitSpec("hkd", "cur", 0.0))
            put("krw", UnitSpec("krw", "cur", 0.0))
            put("twd", UnitSpec("twd", "cur", 0.0))
        }
    /**
     * Each key's list names other UNITS keys of the same category, in a fixed order. Temperature
     * keys have no entry, so lookups for them return null.
     */
    val UNIT_RELATIONS =
        mapOf(
            "mm" to listOf("cm", "in"),
            "cm" to listOf("in", "m", "mm"),
            "m" to listOf("ft", "尺", "km", "yd"),
            "km" to listOf("mi", "里", "nmi"),
            "in" to listOf("cm", "mm"),
            "ft" to listOf("m", "cm"),
            "yd" to listOf("m", "ft"),
            "mi" to listOf("km", "里"),
            "nmi" to listOf("km", "mi"),
            "尺" to listOf("m", "cm"),
            "寸" to listOf("cm", "in"),
            "丈" to listOf("m"),
            "里" to listOf("km", "mi"),
            "mg" to listOf("g"),
            "g" to listOf("oz", "两", "kg"),
            "kg" to listOf("lb", "斤", "t"),
            "t" to listOf("kg", "lb"),
            "lb" to listOf("kg", "斤"),
            "oz" to listOf("g", "两"),
            "斤" to listOf("kg", "lb"),
            "两" to listOf("g", "oz"),
            "㎡" to listOf("亩", "k㎡", "ha"),
            "k㎡" to listOf("ha", "亩", "㎡"),
            "ha" to listOf("亩", "k㎡", "㎡"),
            "亩" to listOf("㎡", "ha", "k㎡"),
            "acre" to listOf("㎡", "ha", "亩"),
            "ml" to listOf("l"),
            "l" to listOf("ml", "gal", "m³"),
            "m³" to listOf("l", "gal"),
            "gal" to listOf("l"),
            "m/s" to listOf("km/h", "mph"),
            "km/h" to listOf("m/s", "mph", "kn"),
            "mph" to listOf("km/h", "m/s"),
            "kn" to listOf("km/h", "m/s"),
            "b" to listOf("kb"),
            "kb" to listOf("mb", "b"),
            "mb" to listOf("gb", "kb"),
            "gb" to listOf("mb", "tb"),
            "tb" to listOf("gb"),
            "usd" to listOf("cny"),
            "cny" to listOf("usd"),
            "eur" to listOf("cny", "usd"),
            "jpy" to listOf("cny", "usd"),
            "gbp" to listOf("cny", "usd"),
            "hkd" to listOf("cny", "usd"),
            "krw" to listOf("cny", "usd"),
            "twd" to listOf("cny", "usd"),
        )

    // Alias to unit key, longest aliases first so that longer suffixes are matched before shorter ones.
    val ALIASES =
        buildList<Pair<String, String>> {
            // Shadows the list's add. This two-argument form pairs alias with unit key, and
            // this.add resolves to the builder's one-argument add, which appends that pair.
            fun add(
                alias: String,
                unit: String,
            ) {
                this.add(alias to unit)
            }
            add("km/h", "km/h")
            add("kmh", "km/h")
            add("m/s", "m/s")
            add("mm", "mm")
            add("cm", "cm")
            add("km", "km")
            add("m", "m")
            add("in", "in")
            add("ft", "ft")
            add("yd", "yd")
            add("mi", "mi")
            add("mph", "mph")
            add("nmi", "nmi")
            add("kn", "kn")
            add("英寸", "in")
            add("英尺", "ft")
            add("码", "yd")
            add("英里", "mi")
            add("海里", "nmi")
            add("毫米", "mm")
            add("厘米", "cm")
            add("米", "m")
            add("千米", "km")
            add("公里", "km")
            add("尺", "尺")
            add("寸", "寸")
            add("丈", "丈")
            add("里", "里")
            add("mg", "mg")
            add("kg", "kg")
            add("t", "t")
            add("lb", "lb")
            add("lbs", "lb")
            add("oz", "oz")
            add("g", "g")
            add("毫克", "mg")
            add("千克", "kg")
            add("公斤", "kg")
            add("克", "g")
            add("吨", "t")
            add("磅", "lb")
            add("盎司", "oz")
            add("斤", "斤")
            add("两", "两")
            add("平方公里", "k㎡")
            add("平方千米", "k㎡")
            add("平方米", "㎡")
            add("㎡", "㎡")
            add("公顷", "ha")
            add("ha", "ha")
            add("英亩", "acre")
            add("亩", "亩")
            add("acre", "acre")
            add("毫升", "ml")
            add("ml", "ml")
            add("立方米", "m³")
            add("m³", "m³")
            add("升", "l")
            add("l", "l")
            add("加仑", "gal")
            add("gal", "gal")
            add("节", "kn")
            add("kb", "kb")
            add("mb", "mb")
            add("gb", "gb")
            add("tb", "tb")
            add("字节", "b")
            add("b", "b")
            add("摄氏度", "℃")
            add("华氏度", "℉")
            add("℃", "℃")
            add("℉", "℉")
            add("°c", "℃")
            add("°f", "℉")
            add("c", "℃")
            add("f", "℉")
            add("人民币", "cny")
            add("cny", "cny")
            add("rmb", "cny")
            add("元", "cny")
            add("块", "cny")
            add("美元", "usd")
            add("美金", "usd")
            add("usd", "usd")
            add("刀", "usd")
            add("$", "usd")
            add("欧元", "eur")
            add("eur", "eur")
            add("日元", "jpy")
            add("日币", "jpy")
            add("jpy", "jpy")
            add("英镑", "gbp")
            add("gbp", "gbp")
            add("港币", "hkd")
            add("港元", "hkd")
            add("hkd", "hkd")
            add("韩元", "krw")
            add("krw", "krw")
            add("新台币", "twd")
            add("台币", "twd")
            add("twd", "twd")
        }.sortedWith(compareByDescending<Pair<String, String>> { it.first.length })
    @JvmField
    val AUTO_REPLIES = listOf("好的", "收到，谢谢！", "没问题", "在忙，稍后回复", "生日快乐！", "辛苦了", "明天见", "邮箱：", "电话：")

    /**
     * Finds a number followed by a unit alias at the end of the text, ignoring trailing spaces.
     * "12 km " yields 12.0, km, display "12 km" and length 6, counted from the number's first
     * character.
     */
    fun findQuantity(text: CharSequence?): MeasuredValue? {
        // Null text yields null.
        val value = text ?: return null
        var end = value.length
        // Only spaces are skipped. A trailing tab or newline leaves it as the last character, and
        // no alias ends with it, so the search returns null.
        while (end > 0 && value[end - 1] == ' ') {
            end--
        }
        // The first alias whose suffix matches and whose preceding number parses wins. A failed
        // parse moves on to the next alias of shorter or equal length.
        for ((alias, unit) in ALIASES) {
            if (end < alias.length) continue
            val suffix = value.subSequence(end - alias.length, end).toString()
            // Latin-1 aliases such as °c match case-insensitively, others exactly.
            val ignoreCase = alias.all { it.code < 256 }
            if (suffix.equals(alias, ignoreCase)) {
                // Spaces between number and unit are allowed, so "5   kg" still finds 5.
                var numberEnd = end - alias.length
                while (numberEnd > 0 && value[numberEnd - 1] == ' ') {
                    numberEnd--
                }
                var numberStart = numberEnd
                // Digits, '.' and '-' are taken as one run, so "3-5km" gives the raw text "3-5".
                while (numberStart > 0 && (value[numberStart - 1].isDigit() || value[numberStart - 1] == '.' || value[numberStart - 1] == '-')) {
                    numberStart--
                }
                val rawNumber = value.subSequence(numberStart, numberEnd).toString().trim()
                // An empty run, as in a bare "cm", or an unparsable one like "3-5" rejects only
                // this alias. Shorter aliases are still tried; for "cm" the alias "m" then fails
                // too, because 'c' precedes it.
                val number = rawNumber.toDoubleOrNull() ?: continue
                // An ASCII letter right before the number rejects the match, so "x12m" is skipped.
                // Non-ASCII letters pass, so "长12m" gives 12 m.
                if (numberStart > 0 && value[numberStart - 1].code < 128 && value[numberStart - 1].isLetter()) continue
                // The display keeps the original spacing between number and unit, as in "5   kg",
                // but drops trailing spaces, which the length still counts.
                return MeasuredValue(number, unit, rawNumber + value.subSequence(numberEnd, end), value.length - numberStart)
            }
        }
        return null
    }

    /**
     * Returns the text's trailing arithmetic expression with its span length. It returns null when
     * the tail has no binary operator between two operands, contains an unmatched ')', or ends in
     * something other than a digit or ')'.
     */
    fun findExpression(text: CharSequence?): Expr? {
        val value = text ?: return null
        var end = value.length
        // Walks back from the end over OPERATORS characters. The first other character, or the
        // text's start, fixes start; for "abc 12×3+4" it stops right after 'c'.
        while (end > 0 && value[end - 1].let {
                it in OPERATORS
            }
        ) {
            end--
        }
        val start = end
        // Trimmed text from start, still holding × and ÷. This form, not the normalized one, is
        // what Expr receives.
        val expression = value.subSequence(start, value.length).toString().trim()
        if (expression.isEmpty()) return null
        // A trailing operator or decimal point rejects the input, so "12+" and "3." give null.
        if (!expression.last().isDigit() && expression.last() != ')') return null
        // The substitution is used only for checking, so the loop needs a single set of operator
        // characters.
        val normalized = expression.replace('×', '*').replace('÷', '/')
        // Starting true makes the first digit count as an operand. It also stops a leading sign
        // from counting as a binary operator, so "-5+2" is accepted only because of the '+'.
        var previousWasOperator = true
        var depth = 0
        var hasOperator = false
        var operandCount = 0
        for (char in normalized) {
            when {
                char.isDigit() || char == '.' -> {
                    // Each run of digits and dots begun at the start or after an operator counts
                    // once, so "12.5*3" has two operands.
                    if (previousWasOperator) operandCount++
                    previousWasOperator = false
                }

                // Parentheses change only the depth and leave previousWasOperator as it is.
                char == '(' -> {
                    depth++
                }

                char == ')' -> {
                    depth--
                }

                // Spaces and tabs between operands and operators are skipped.
                char == ' ' || char == '\t' -> {}

                char in "+-*/%^" -> {
                    if (!previousWasOperator && depth >= 0) hasOperator = true
                    previousWasOperator = true
                }

                else -> return null
            }
            // A ')' with no earlier '(' drives depth below zero and rejects the text, as in
            // "2)+3".
            if (depth < 0) return null
        }
        // Both conditions are required. "-5" has an operand but no binary operator, while "12" and
        // "(3)" have no operator at all, so each gives null; "12×3+4" has two operators and three
        // operands.
        return if (hasOperator && operandCount >= 2) {
            // The length spans from the expression's start to the original end, trailing whitespace
            // included.
            Expr(expression, value.subSequence(start, value.length).trimStart().length)
        } else {
            null
        }
    }

    /**
     * Uses fewer decimals as the magnitude grows and removes trailing zeros.
     */
    fun formatNumber(value: Double): String {
        // Infinity and NaN come back as Double's own strings, such as "Infinity".
        if (value.isInfinite() || value.isNaN()) return value.toString()
        val absolute = kotlin.math.abs(value)
        // 1234.56 gives "1234.6". 2.5 gives "2.5000", trimmed to "2.5". 0.0001234 gives
        // "0.000123400", trimmed to "0.0001234".
        val decimals = when {
            absolute >= 1_000.0 -> 1
            absolute >= 1.0 -> 4
            absolute >= 0.001 -> 6
            else -> 9
        }
        // Locale.US forces '.' as the decimal separator. Zero trimming stops at the dot, so
        // "100.0000" becomes "100." and then "100", leaving the integer part's zeros untouched.
        val formatted = String.format(Locale.US, "%.${decimals}f", value).trimEnd('0').trimEnd('.')
        // A tiny negative such as -1e-10 rounds to "-0.000000000", which trims to "-0" and is
        // shown as "0".
        val output = if (formatted == "-0") "0" else formatted
        // Results longer than 14 characters switch to four significant digits in scientific form.
        // 1e20 first gives a 21-character string, so "1.000e+20" is returned.
        return if (output.length > 14) String.format(Locale.US, "%.4g", value) else output
    }

    /**
     * Builds a Row from the unit label and the formatted amount in two orders, with 0 as the third
     * argument. ("km", 1.5) gives "km 1.5" and "1.5km".
     */
    fun formatPair(
        target: String,
        amount: Double,
    ): Row = Row("$target ${formatNumber(amount)}", "${formatNumber(amount)}$target", 0)
}
