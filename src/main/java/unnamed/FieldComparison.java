package unnamed;

import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.ApnContract;

import java.util.Comparator;

/**
 * One field of an {@link ApnContract} (the contract it belongs to is given on creation): the recommended value, the device's value and the
 * comparator that decides whether they match.
 */
public class FieldComparison<T> {
    private final T recommended;

    private final T actual;

    private final Comparator<? super T> comparator;

    public FieldComparison(ApnContract contract, T recommended, T actual, Comparator<? super T> comparator) {
        this.recommended = recommended;
        this.actual = actual;
        this.comparator = comparator;
    }

    public boolean isMatching() {
        return comparator.compare(recommended, actual) == 0;
    }

    @Override
    public String toString() {
        return "recommended " + LogFormat.format(recommended) + ", device " + LogFormat.format(actual);
    }
}
