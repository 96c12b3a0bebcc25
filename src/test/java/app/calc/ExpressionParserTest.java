package app.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExpressionParserTest {
    @Test
    public void evaluatesPrecedenceAndRejectsZeroDivisor() {
        ExpressionParser p = new ExpressionParser("12*3+4");
        assertEquals(40.0, p.parseExpression(), 0.0);
        assertNull(p.peekChar());
        assertNull(new ExpressionParser("5/0").parseExpression());
    }
}
