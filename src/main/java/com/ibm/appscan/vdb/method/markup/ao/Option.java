/*
 * Models one option constraint inside method markup: an option name, a comparison operator, a
 * value, an optional parameter, and a minimum and maximum confidence. The name and operator
 * setters cross-check each other once both are set, and isValid repeats that check after requiring
 * both. compareTo orders options over all six fields, equals is built on it, and hashCode uses
 * only name and operator. canCoexist rejects pairs whose operators are opposites, merge folds a
 * matching option's parameter into this one, and replace copies another option through the same
 * checking setters.
 */
package com.ibm.appscan.vdb.method.markup.ao;

import com.ibm.appscan.vdb.VdbArtifact;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.method.markup.MarkupBase;
import com.ibm.appscan.vdb.method.markup.Parameter;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.provider.EnumProvider;
import com.ibm.appscan.vdb.provider.VdbProvider;

import java.util.Locale;

public class Option extends MarkupBase implements Comparable<Option> {

    private VDBEnums.OPTION_NAME   m_option_name;
    private Parameter                       m_parameter;
    private String                          m_value;
    private VDBEnums.OPTION_OPERATOR m_operator;
    /**
     * Both confidences start as the NULL enum constant rather than Java null, which toString
     * prints as an empty field.
     */
    private VDBEnums.OPTION_CONFIDENCE m_min;
    private VDBEnums.OPTION_CONFIDENCE m_max;

    public Option() {
        this.m_min = VDBEnums.OPTION_CONFIDENCE.NULL;
        this.m_max = VDBEnums.OPTION_CONFIDENCE.NULL;
    }

    /**
     * The name-operator pair is checked only when an operator is already set; otherwise the check
     * waits for setOptionOperator or isValid, and a refused name leaves the old one in place.
     */
    public void setOptionName(final VDBEnums.OPTION_NAME name) throws BadMarkupException {
        if (getOptionOperator() != null) {
            checkOptionNameAndOperator(name, getOptionOperator());
        }
        this.m_option_name = name;
    }

    public VDBEnums.OPTION_NAME getOptionName() {
        return this.m_option_name;
    }

    public Parameter getParameter() {
        return this.m_parameter;
    }

    /**
     * Any previous parameter is replaced by a new Parameter built from the text, and that
     * constructor may throw BadMarkupException.
     */
    public void setParameter(final String param) throws BadMarkupException {
        this.m_parameter = new Parameter(param);
    }

    public String getOptionValue() {
        return this.m_value;
    }

    public void setOptionValue(final String value) throws BadMarkupException {

        // Every name other than the four listed here, including a null name, needs a value that
        // passes validateString; otherwise the value is refused and the old one kept.
        if (getOptionName() != VDBEnums.OPTION_NAME.OBT_NAME_ARG &&
            getOptionName() != VDBEnums.OPTION_NAME.DST_BUFFER &&
            getOptionName() != VDBEnums.OPTION_NAME.SIZE_WRITTEN &&
            getOptionName() != VDBEnums.OPTION_NAME.OBT_NAME_STRING &&
            !validateString(value))
        {
            throw new BadMarkupException("Cannot set null value to a string or number option");
        }
        if (getOptionName() != null &&
            getOptionName() == VDBEnums.OPTION_NAME.OBT_NAME_ARG)
        {
        }
        this.m_value = value;
    }

    public VDBEnums.OPTION_OPERATOR getOptionOperator() {
        return this.m_operator;
    }

    /**
     * Mirrors setOptionName: the pair is checked only when a name is already set, so whichever of
     * the two is set second triggers the check.
     */
    public void setOptionOperator(final VDBEnums.OPTION_OPERATOR op) throws BadMarkupException {
        if (getOptionName() != null) {
            checkOptionNameAndOperator(getOptionName(), op);
        }
        this.m_operator = op;
    }

    public VDBEnums.OPTION_CONFIDENCE getMinCon() {
        return this.m_min;
    }

    public void setMinCon(final VDBEnums.OPTION_CONFIDENCE min) {
        this.m_min = min;
    }

    public VDBEnums.OPTION_CONFIDENCE getMaxCon() {
        return this.m_max;
    }

    public void setMaxCon(final VDBEnums.OPTION_CONFIDENCE max) {
        this.m_max = max;
    }

    /**
     * testCoexit only looks at one ordered pair, so both directions are tested; EQUAL with
     * NOT_EQUAL fails whichever side holds EQUAL. Only operators are compared, so names, values
     * and parameters play no part.
     */
    public boolean canCoexist(final Option o) {
        if (testCoexit(this, o) && testCoexit(o, this)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when a holds an operator and b its opposite; for ranges, a lower bound in a
     * (GREATER_THAN or GREATER_THAN_EQUAL) against an upper bound in b (LESS_THAN or
     * LESS_THAN_EQUAL) conflicts, e.g. a GREATER_THAN with b LESS_THAN_EQUAL gives false. Null
     * operators match no rule and pass.
     */
    private boolean testCoexit(final Option a, final Option b) {
        if (a.getOptionOperator() == VDBEnums.OPTION_OPERATOR.REGEX_MATCH &&
            b.getOptionOperator() == VDBEnums.OPTION_OPERATOR.REGEX_NOT_MATCH)
        {
            return false;
        }
        if (a.getOptionOperator() == VDBEnums.OPTION_OPERATOR.EQUAL &&
            b.getOptionOperator() == VDBEnums.OPTION_OPERATOR.NOT_EQUAL)
        {
            return false;
        }
        if (a.getOptionOperator() == VDBEnums.OPTION_OPERATOR.COMPILE_TIME_CONSTANT &&
            b.getOptionOperator() == VDBEnums.OPTION_OPERATOR.NOT_COMPILE_TIME_CONSTANT)
        {
            return false;
        }
        if ((a.getOptionOperator() == VDBEnums.OPTION_OPERATOR.GREATER_THAN ||
              a.getOptionOperator() == VDBEnums.OPTION_OPERATOR.GREATER_THAN_EQUAL) &&
            (b.getOptionOperator() == VDBEnums.OPTION_OPERATOR.LESS_THAN ||
              b.getOptionOperator() == VDBEnums.OPTION_OPERATOR.LESS_THAN_EQUAL))
        {
            return false;
        }
        return true;
    }

    @Override
    public boolean isValid() throws BadMarkupException {
        // A numeric option fails only when its value is not numeric and it also lacks a usable
        // parameter, so a valid parameter stands in for a numeric value.
        if (getOptionName() == VDBEnums.OPTION_NAME.OBT_NAME_NUMERIC &&
            !VdbProvider.isNumeric(getOptionValue()) &&
            (getParameter() == null || !validateString(getParameter().toString())))
        {
            throw new BadMarkupException("Option is invalid. Name is numeric and value {0} is not a single integer, or parameter {1} is invalid", new Object[] { getOptionValue(), getParameter() });
        }
        // A string option fails only when both its value and its parameter fail validateString.
        if (getOptionName() == VDBEnums.OPTION_NAME.OBT_NAME_STRING &&
            !validateString(getOptionValue()) &&
            !validateString(getParameter().toString()))
        {
            throw new BadMarkupException("Option is invalid. Name is string and value {0} is invalid, or parameter {1} is invalid", new Object[] { getOptionValue(), getParameter() });
        }
        if (getOptionName() == VDBEnums.OPTION_NAME.OBT_NAME_ARG &&
            this.m_parameter == null)
        {
            throw new BadMarkupException("Option is invalid. Name is argument and parameter is not specified");
        }
        // The presence checks come after the per-name checks; with a null name none of the three
        // checks above matches, so this is where a missing name is caught.
        if (getOptionName() == null) {
            throw new BadMarkupException("Option is invalid. Name name must be specified");
        }
        if (getOptionOperator() == null) {
            throw new BadMarkupException("Option is invalid. Operator must be specified");
        }
        // The final pair check catches combinations whatever order the name and operator were set
        // in.
        checkOptionNameAndOperator(getOptionName(), getOptionOperator());
        return true;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality means compareTo returns 0, so it ignores case in the operator, name, value and
        // confidence text.
        if (!(obj instanceof Option)) {
            return false;
        }
        final Option o = (Option)obj;
        if (compareTo(o) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only name and operator, lower-cased, so options equal under compareTo hash alike.
        int hash = 0;
        if (getOptionName() != null) {
            hash = getOptionName().toString().toLowerCase(Locale.ROOT).hashCode();
        }
        if (getOptionOperator() != null) {
            hash = 31 * hash + getOptionOperator().toString().toLowerCase(Locale.ROOT).hashCode();
        }
        return hash;
    }

    @Override
    public int compareTo(final Option o) {
        // Fields are compared in a fixed priority: parameter, operator, name, value, then max and
        // min confidence. At each step a null sorts before a set value, and the first difference
        // decides the result.
        if (getParameter() != null && o.getParameter() == null) {
            return 1;
        }
        if (getParameter() == null && o.getParameter() != null) {
            return -1;
        }
        if (getParameter() != null && o.getParameter() != null && getParameter().compareTo(o.getParameter()) != 0) {
            return getParameter().compareTo(o.getParameter());
        }
        if (getOptionOperator() != null && o.getOptionOperator() == null) {
            return 1;
        }
        if (getOptionOperator() == null && o.getOptionOperator() != null) {
            return -1;
        }
        // Operators, names and confidences are compared by their toString text, ignoring case.
        if (getOptionOperator() != null && o.getOptionOperator() != null && getOptionOperator().toString().compareToIgnoreCase(o.getOptionOperator().toString()) != 0) {
            return getOptionOperator().toString().compareToIgnoreCase(o.getOptionOperator().toString());
        }
        if (getOptionName() != null && o.getOptionName() == null) {
            return 1;
        }
        if (getOptionName() == null && o.getOptionName() != null) {
            return -1;
        }
        if (getOptionName() != null && o.getOptionName() != null && getOptionName().toString().compareToIgnoreCase(o.getOptionName().toString()) != 0) {
            return getOptionName().toString().compareToIgnoreCase(o.getOptionName().toString());
        }
        if (getOptionValue() != null && o.getOptionValue() == null) {
            return 1;
        }
        if (getOptionValue() == null && o.getOptionValue() != null) {
            return -1;
        }
        // Values also compare ignoring case, so "abc" and "ABC" do not decide the order, and
        // comparison moves on to the confidences.
        if (getOptionValue() != null && o.getOptionValue() != null && getOptionValue().toString().compareToIgnoreCase(o.getOptionValue().toString()) != 0) {
            return getOptionValue().toString().compareToIgnoreCase(o.getOptionValue().toString());
        }
        if (getMaxCon() != null && o.getMaxCon() == null) {
            return 1;
        }
        if (getMaxCon() == null && o.getMaxCon() != null) {
            return -1;
        }
        if (getMaxCon() != null && o.getMaxCon() != null && getMaxCon().toString().compareToIgnoreCase(o.getMaxCon().toString()) != 0) {
            return getMaxCon().toString().compareToIgnoreCase(o.getMaxCon().toString());
        }
        if (getMinCon() != null && o.getMinCon() == null) {
            return 1;
        }
        if (getMinCon() == null && o.getMinCon() != null) {
            return -1;
        }
        if (getMinCon() != null && o.getMinCon() != null && getMinCon().toString().compareToIgnoreCase(o.getMinCon().toString()) != 0) {
            return getMinCon().toString().compareToIgnoreCase(o.getMinCon().toString());
        }
        return 0;
    }

    @Override
    public void reset() {
        // Every field, the confidences included, becomes Java null rather than the NULL constant
        // set by the constructor.
        this.m_option_name = null;
        this.m_parameter = null;
        this.m_value = null;
        this.m_operator = null;
        this.m_min = null;
        this.m_max = null;
    }

    @Override
    public void replace(final VdbArtifact artifact) throws BadMarkupException {
        // A non-Option artifact leaves this option unchanged.
        if (artifact instanceof Option) {
            final Option o = (Option)artifact;
            // Resetting first clears the operator, so setOptionName skips the pair check and
            // setOptionOperator then checks the copied name and operator once. Copying the value
            // can still throw if it fails validateString for its name, leaving this option partly
            // filled.
            reset();
            if (o.getParameter() != null) {
                setParameter(o.getParameter().toString());
            }
            setOptionName(o.getOptionName());
            setOptionValue(o.getOptionValue());
            setOptionOperator(o.getOptionOperator());
            setMinCon(o.getMinCon());
            setMaxCon(o.getMaxCon());
        }
    }

    /**
     * Each rule applies to one name only; any other name accepts every operator here.
     */
    private void checkOptionNameAndOperator(final VDBEnums.OPTION_NAME name, final VDBEnums.OPTION_OPERATOR op) throws BadMarkupException {
        if (name == VDBEnums.OPTION_NAME.OBT_NAME_STRING &&
            (op == VDBEnums.OPTION_OPERATOR.GREATER_THAN ||
             op == VDBEnums.OPTION_OPERATOR.GREATER_THAN_EQUAL ||
             op == VDBEnums.OPTION_OPERATOR.LESS_THAN ||
             op == VDBEnums.OPTION_OPERATOR.LESS_THAN_EQUAL ||
             op == VDBEnums.OPTION_OPERATOR.COMPILE_TIME_CONSTANT ||
             op == VDBEnums.OPTION_OPERATOR.NOT_COMPILE_TIME_CONSTANT ||
             op == VDBEnums.OPTION_OPERATOR.TAINTED))
        {
            throw new BadMarkupException("Option name is String and operator {0} is invalid", new Object[] { op.toString() });
        }
        // Numeric names accept the ordering and equality operators but refuse the compile-time,
        // regex and tainted ones.
        if (name == VDBEnums.OPTION_NAME.OBT_NAME_NUMERIC &&
            (op == VDBEnums.OPTION_OPERATOR.COMPILE_TIME_CONSTANT ||
             op == VDBEnums.OPTION_OPERATOR.NOT_COMPILE_TIME_CONSTANT ||
             op == VDBEnums.OPTION_OPERATOR.REGEX_MATCH ||
             op == VDBEnums.OPTION_OPERATOR.REGEX_NOT_MATCH ||
             op == VDBEnums.OPTION_OPERATOR.TAINTED))
        {
            throw new BadMarkupException("Option name is numeric and operator {0} is invalid", new Object[] { op.toString() });
        }
        // The argument name is the reverse case: only the compile-time and tainted operators are
        // accepted.
        if (name == VDBEnums.OPTION_NAME.OBT_NAME_ARG &&
            op != VDBEnums.OPTION_OPERATOR.COMPILE_TIME_CONSTANT &&
            op != VDBEnums.OPTION_OPERATOR.NOT_COMPILE_TIME_CONSTANT &&
            op != VDBEnums.OPTION_OPERATOR.TAINTED)
        {
            throw new BadMarkupException("Option name is argument and operator {0} is invalid", new Object[] { op.toString() });
        }
    }

    @Override
    public boolean merge(final VdbArtifact artifact) throws BadMarkupException {
        if (artifact instanceof Option) {
            final Option o = (Option)artifact;
            // Enum constants are compared by identity, so name, operator and both confidences must
            // all match exactly.
            if (getOptionName() == o.getOptionName() &&
                getOptionOperator() == o.getOptionOperator() &&
                getMaxCon() == o.getMaxCon() &&
                getMinCon() == o.getMinCon()) {
                // A value on one side only blocks the merge.
                if (getOptionValue() != null && o.getOptionValue() == null) {
                    return false;
                }
                if (o.getOptionValue() != null && getOptionValue() == null) {
                    return false;
                }
                // both values are null or both are set at this point
                if ((getOptionValue() == null || getOptionValue().equals(o.getOptionValue())) &&
                    getParameter() != null && getParameter().canBeMerged(o.getParameter())) {
                    // Only the parameter changes: o's parameter is merged into this one, and true
                    // reports that o was absorbed. Values must match with case-sensitive equals
                    // here, unlike compareTo.
                    getParameter().merge(o.getParameter());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The text is converted through EnumProvider; the string setters for name and operator
     * likewise pass through the checking enum setters.
     */
    public void setMinCon(final String minConfidence) {
        setMinCon(EnumProvider.getOptionCon(minConfidence));
    }

    public void setMaxCon(final String maxConfidence) {
        setMaxCon(EnumProvider.getOptionCon(maxConfidence));
    }

    public void setOptionName(final String name) throws BadMarkupException {
        setOptionName(EnumProvider.getOptionName(name));
    }

    public void setOptionOperator(final String operator) throws BadMarkupException {
        setOptionOperator(EnumProvider.getOptionOperator(operator));
    }

    @Override
    public String toString() {
        final StringBuffer str = new StringBuffer();
        // Each option starts on its own line, indented two tabs, so a list of options prints one
        // per line.
        str.append(System.getProperty("line.separator"));
        str.append("\t\tName:" + getOptionName());
        str.append(",Value:" + getOptionValue());
        str.append(",Operator:" + getOptionOperator());
        str.append(",Parameter:" + ((getParameter() == null) ? "" : getParameter().toString()));
        // A NULL confidence prints as an empty field.
        str.append(",Max Con:" + ((getMaxCon() == VDBEnums.OPTION_CONFIDENCE.NULL) ? "" : getMaxCon()));
        str.append(",Min Con:" + ((getMinCon() == VDBEnums.OPTION_CONFIDENCE.NULL) ? "" : getMinCon()));
        return str.toString();
    }
}
