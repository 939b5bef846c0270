// Stand-in for the BOS platform's query filter: an expression on property paths with its parameter values.
package kd.bos.orm.query;

public class QFilter {

    private final String expression;

    private final Object[] values;

    private QFilter(String expression, Object[] values) {
        this.expression = expression;
        this.values = values;
    }

    public QFilter(String property, String cp, Object value) {
        this(property + " " + cp + " ?", new Object[]{value instanceof Character ? value.toString() : value});
    }

    public static QFilter of(String expression) {
        return new QFilter(expression, new Object[0]);
    }

    public String getExpression() {
        return expression;
    }

    public Object[] getValues() {
        return values;
    }
}
