/*
 * Recursive-descent evaluator that computes a Double while reading arithmetic text, with no syntax
 * tree. parseExpression handles + and -, parseTerm handles *, /, % and ^, and parseFactor handles
 * unary signs, parentheses and unsigned decimal numbers. Each level calls the next one down, and a
 * parenthesis recurses back to parseExpression. The parse methods share the cursor pos, which
 * moves past each consumed character, and peekChar skips spaces before looking. Any failure yields
 * null, which each caller passes straight up.
 */
package app.calc;

public final class ExpressionParser
{
    public final String input;
    /**
     * Index of the next unread character; after parseExpression returns, it marks where parsing
     * stopped, which may be before the end of input.
     */
    public int pos;

    public ExpressionParser(String input)
    {
        this.input = input;
    }

    /**
     * Worked example: "2+3*4" reads 2 from parseTerm, sees '+', then parseTerm reads 3*4 as 12,
     * giving 14.
     */
    public final Double parseExpression()
    {
        Double result = parseTerm();
        if (result == null)
        {
            return null;
        }
        while (true)
        {
            Character op = peekChar();
            if (op != null && op.charValue() == '+')
            {
                this.pos++;
                Double value = parseTerm();
                if (value == null)
                    return null;
                result += value;
            }
            else if (op != null && op.charValue() == '-')
            {
                this.pos++;
                Double value = parseTerm();
                if (value == null)
                    return null;
                result -= value;
            }
            else
            {
                // Any other character, or the end of input, ends the sum without consuming
                // anything.
                return result;
            }
        }
    }

    public final Double parseTerm()
    {
        Double result = parseFactor();
        if (result == null)
        {
            return null;
        }
        while (true)
        {
            Character op = peekChar();
            if (op != null && op.charValue() == '*')
            {
                this.pos++;
                Double value = parseFactor();
                if (value == null)
                    return null;
                result *= value;
            }
            else if (op != null && op.charValue() == '/')
            {
                this.pos++;
                Double value = parseFactor();
                if (value == null)
                    return null;
                // A zero divisor returns null rather than producing Infinity or NaN, and % below
                // does the same.
                if (value == 0.0)
                    return null;
                result /= value;
            }
            else if (op != null && op.charValue() == '%')
            {
                this.pos++;
                Double value = parseFactor();
                if (value == null)
                    return null;
                if (value == 0.0)
                    return null;
                result %= value;
            }
            else if (op != null && op.charValue() == '^')
            {
                this.pos++;
                Double value = parseFactor();
                if (value == null)
                    return null;
                // Because ^ shares this loop with * and /, chains evaluate left to right: "2^3^2"
                // gives (2^3)^2 = 64.
                result = Math.pow(result, value);
            }
            else
            {
                return result;
            }
        }
    }

    public final Double parseFactor()
    {
        Character ch = peekChar();
        if (ch != null && ch.charValue() == '-')
        {
            // Unary minus recurses, so "--3" yields 3, and "-2^2" yields (-2)^2 = 4 once parseTerm
            // applies ^.
            this.pos++;
            Number v = parseFactor();
            return v == null ? null : (-v.doubleValue());
        }
        if (ch != null && ch.charValue() == '+')
        {
            this.pos++;
            return parseFactor();
        }
        if (ch != null && ch.charValue() == '(')
        {
            this.pos++;
            Double result = parseExpression();
            if (result == null) return null;
            Character next = peekChar();
            // A missing closing parenthesis makes the whole factor null.
            if (next == null || next.charValue() != ')') return null;
            this.pos++;
            return result;
        }
        while (this.pos < this.input.length() && this.input.charAt(this.pos) == ' ')
        {
            this.pos++;
        }
        int start = this.pos;
        while (this.pos < this.input.length() && (Character.isDigit(this.input.charAt(this.pos)) || this.input.charAt(this.pos) == '.'))
        {
            this.pos++;
        }
        java.lang.String numStr = this.input.substring(start, this.pos);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(numStr, "substring(...)");
        Double result = null;
        if (numStr.length() > 0)
        {
            result = kotlin.text.StringsKt.toDoubleOrNull(numStr);
        }
        return result;
    }

    public final Character peekChar()
    {
        while (this.pos < this.input.length() && this.input.charAt(this.pos) == ' ')
        {
            this.pos++;
        }
        int index = this.pos;
        Object c = null;
        java.lang.String ascii = this.input;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ascii, "<this>");
        // Returns null at the end of input; the character is not consumed.
        if (index >= 0 && index <= kotlin.text.StringsKt.getLastIndex(ascii))
        {
            c = Character.valueOf(ascii.charAt(index));
        }
        return (java.lang.Character) c;
    }
}
