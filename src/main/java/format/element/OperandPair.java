/*
 * Pairs two operands and renders them as "first=second". The "=" and the second part are dropped
 * when the second is null or renders empty, and a null first renders as empty. Encodable is the
 * shared interface that gives each operand its encode() text.
 */
package format.element;

public class OperandPair {
    private Operand first;
    private Operand second;

    public OperandPair(Operand first, Operand second) {
        this.first = first;
        this.second = second;
    }

    public Operand getFirst() {
        return first;
    }

    public Operand getSecond() {
        return second;
    }

    public String toString() {
        String first = "";

        if (this.first != null) {
            first = this.first.toString();
        }
        String second = "";

        if (this.second != null) {
            second = this.second.toString();
        }
        if (second.length() != 0) {
            first = first + "=" + second;
        }
        return first;
    }

    public interface Encodable {
        String encode();
    }
}
