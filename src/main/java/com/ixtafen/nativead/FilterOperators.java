/*
 * Maps filter operator keys such as "$in", "$gt" or "$between" to two-argument predicates. The
 * type of the value passed to `operatorFor` picks the version: a Number gets a numeric comparison,
 * and anything else gets a string list check or a semantic-version comparison. "Less" and "not"
 * operators are built by negating the matching "greater" or "in" predicate.
 */
package com.ixtafen.nativead;

import com.vdurmont.semver4j.Semver;

import java.util.Arrays;
import java.util.List;

abstract class FilterOperators {

    interface BinaryPredicate{
        boolean accept(Object left, Object right);
    }

    /**
     * Only "$and", "$or" and "$not" count as logical operators.
     */
    static boolean isLogicalOperator(String operator){
        return LOGICAL_OPERATORS.contains(operator);
    }

    static BinaryPredicate operatorFor(String key, Object value){
        switch(key){
            case "$in":
                return (value instanceof Number) ? numberInList : stringInList;
            case "$notIn":
                return (value instanceof Number) ? numberNotInList : stringNotInList;
            case "$gt":
                return (value instanceof Number) ? numberGreaterThan : semverGreaterThan;
            case "$gte":
                return (value instanceof Number) ? numberGreaterOrEqual : semverGreaterOrEqual;
            case "$lt":
                return (value instanceof Number) ? numberLessThan : semverLessThan;
            case "$lte":
                return (value instanceof Number) ? numberLessOrEqual : semverLessOrEqual;
            case "$ne":
                return notEqualsValue;
            case "$between":
                return (value instanceof Number) ? numberBetween : semverBetween;
            default:
                // Any unknown key, including plain field names, falls back to equality.
                return equalsValue;
        }
    }

    static BinaryPredicate negated(BinaryPredicate predicate){
        // The predicate is wrapped, not copied, so the result is always the exact opposite of the
        // wrapped predicate.
        return (left, right) -> !predicate.accept(left, right);
    }

    private static final List LOGICAL_OPERATORS = Arrays.asList("$and,$or,$not".split(","));

    static final BinaryPredicate numberInList = (left, right) -> listContainsNumber((Number) left, (List) right);
    private static boolean listContainsNumber(Number target, List values) {
        // Uses `equals`, so an Integer 3 is not found in a list that holds a Long 3.
        return values.contains(target);
    }

    static final BinaryPredicate numberGreaterThan = (left, right) -> numberGreater((Number) left, (Number) right);
    private static boolean numberGreater(Number target, Number value) {
        // Both sides are widened to double, so an int 2 and a double 2.0 compare as equal.
        return target.doubleValue() > value.doubleValue();
    }

    static final BinaryPredicate numberGreaterOrEqual = (left, right) -> numberGreaterOrEqualTo((Number) left, (Number) right);
    private static boolean numberGreaterOrEqualTo(Number target, Number value) {
        return target.doubleValue() >= value.doubleValue();
    }

    /**
     * int long float double
     */
    static final BinaryPredicate numberBetween = (left, right) -> numberInRange((Number) left, (Number[]) right);
    private static boolean numberInRange(Number target, Number[] values) {
        // Both bounds are inclusive. The right operand must be an array of at least two numbers,
        // lower bound first.
        return values[0].doubleValue() <= target.doubleValue() && target.doubleValue() <= values[1].doubleValue();
    }

    static final BinaryPredicate equalsValue = (left, right) -> valuesEqual(left, right);
    private static boolean valuesEqual(Object target, Object value) {
        // Two nulls are equal here, and a null compared with any non-null value is not.
        return target == value || (target != null && target.equals(value));
    }

    /**
     * string
     */
    static final BinaryPredicate stringInList = (left, right) -> listContains((String) left, (List) right);
    private static boolean listContains(String target, List values) {
        return values.contains(target);
    }

    static final BinaryPredicate semverGreaterThan = (left, right) -> isSemverGreater((String) left, (String) right);
    private static boolean isSemverGreater(String target, String value) {
        // Both sides are parsed as semantic versions, so "1.10.0" is greater than "1.9.0", though
        // a plain string comparison would say otherwise.
        return new Semver(target).isGreaterThan(new Semver(value));
    }

    static final BinaryPredicate semverGreaterOrEqual = (left, right) -> isSemverGreaterOrEqual((String) left, (String) right);
    private static boolean isSemverGreaterOrEqual(String target, String value) {
        return new Semver(target).isGreaterThanOrEqualTo(new Semver(value));
    }

    static final BinaryPredicate semverBetween = (left, right) -> isSemverBetween((String) left, (String[]) right);
    private static boolean isSemverBetween(String target, String[] values) {
        Semver semver = new Semver(target);
        // Returns false unless exactly two bounds are given. Both bounds are inclusive.
        return values.length == 2
                && semver.isGreaterThanOrEqualTo(new Semver(values[0]))
                && semver.isLowerThanOrEqualTo(new Semver(values[1]));
    }

    // Negations must be created after the predicates they wrap have been initialized.
    static final BinaryPredicate numberNotInList = negated(numberInList);
    /**
     * "Less than" is "not greater or equal". Example: 2 vs 3 gives 2 >= 3 as false, so the result
     * is true.
     */
    static final BinaryPredicate numberLessThan = negated(numberGreaterOrEqual);
    static final BinaryPredicate numberLessOrEqual = negated(numberGreaterThan);

    static final BinaryPredicate stringNotInList = negated(stringInList);
    static final BinaryPredicate semverLessThan = negated(semverGreaterOrEqual);
    static final BinaryPredicate semverLessOrEqual = negated(semverGreaterThan);

    /**
     * Null-safe like `equalsValue`, so null vs null is not "not equal".
     */
    static final BinaryPredicate notEqualsValue = negated(equalsValue);
}
