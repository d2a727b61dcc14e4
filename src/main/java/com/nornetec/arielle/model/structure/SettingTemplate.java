/*
 * Describes one configurable setting: its type, its classifier, a value set that holds the current
 * value and its constraints, and display metadata such as group, order, visibility, units and
 * info. The value accessors read the value set and convert its string form into numbers, booleans
 * or arrays. Two Jackson modules handle serialization. They write the value set under the type's
 * constant name, followed only by the metadata fields that differ from their defaults. They read
 * it back by finding the first key that names a known setting type. Static factories build
 * integer, float, text and boolean templates with no change behaviour.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Setting;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.Pair;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Equality and hashing use only the setting type, so two templates with the same type but
 * different values or metadata are equal and collide in sets and contains checks; deepEquals is
 * the fuller comparison.
 */
public class SettingTemplate implements UiSettingTemplate, SettingDefinition, Setting {

    /**
     * Settings ordered by orderIndex ASC, then enum ASC.
     */
    public static final Comparator<SettingTemplate> SETTING_COMPARATOR = new Comparator<SettingTemplate>() {
        @Override
        public int compare(SettingTemplate o1, SettingTemplate o2) {
            // Negative when o1 has the smaller order index; for example indexes 2 and 5 give -3,
            // so o1 sorts first.
            int order = o1.getOrderIndex() - o2.getOrderIndex();
            if (order == 0) {
                // Ties fall back to the enum's declaration order.
                return o1.getType().compareTo(o2.getType());
            } else {
                return order;
            }
        }
    };

    /**
     * Holds the current value and its constraints; value accessors, copies, immutability and JSON
     * output all go through it.
     */
    final private ValueSet valueSet;

    /**
     * Taken from the value set when the template is built and not updated afterwards.
     */
    final private ValuePrototype valuePrototype;

    final private SettingClassifier settingClassifier;

    final private SettingType settingType;

    /**
     * Serialized only when it differs from NO_BEHAVIOUR.
     */
    final private ChangeBehaviour onChange;

    private boolean hidden;

    /**
     * Defaults to true; only the constructor taking an enabled flag, the setter and
     * deserialization change it.
     */
    private boolean enabled = true;

    private String group;

    private String variant;

    private String validator;

    private int orderIndex;

    /**
     * Value to apply while the setting is disabled; when read from JSON it is the raw JsonNode,
     * not a converted value.
     */
    private Object disabledValue;

    /**
     * Empty by default; toModelSetting copies a non-empty value onto the model setting.
     */
    private String units = "";
    
    private String info = "";

    /**
     * Shortest form: visible, no group, order 0, and no variant, validator or disabled value.
     */
    public SettingTemplate(SettingClassifier classifier, SettingType type, ValueSet valueSet, ChangeBehaviour onChange) {
        this(classifier, type, valueSet, onChange, false, null);
    }

    public SettingTemplate(SettingClassifier classifier, SettingType type, ValueSet valueSet,
            ChangeBehaviour onChange, boolean hidden, String group) {
        this(classifier, type, valueSet, onChange, hidden, group, 0, null, null, null);
    }

    public SettingTemplate(SettingClassifier classifier, SettingType type, ValueSet valueSet,
            ChangeBehaviour onChange, boolean hidden, String group, Object disabledValue) {
        this(classifier, type, valueSet, onChange, hidden, group, 0, null, null, disabledValue);
    }

    /**
     * Leaves units and info at their empty-string defaults; the value set must be non-null because
     * its prototype is read here.
     */
    public SettingTemplate(SettingClassifier classifier, SettingType type, ValueSet valueSet,
            ChangeBehaviour onChange, boolean hidden, String group, int orderIndex, String variant, String validator,
            Object disabledValue) {

        this.valueSet = valueSet;
        this.settingClassifier = classifier;
        this.settingType = type;
        this.valuePrototype = valueSet.getValuePrototype();
        this.onChange = onChange;
        this.hidden = hidden;
        this.group = group;
        this.orderIndex = orderIndex;
        this.variant = variant;
        this.validator = validator;
        this.disabledValue = disabledValue;
    }

    /**
     * Same as the ten-argument form, but also sets units and info; these may be passed as null and
     * then replace the empty defaults.
     */
    public SettingTemplate(SettingClassifier classifier, SettingType type, ValueSet valueSet,
            ChangeBehaviour onChange, boolean hidden, String group, int orderIndex, String variant, String validator,
            Object disabledValue, String units, String info) {

        this.valueSet = valueSet;
        this.settingClassifier = classifier;
        this.settingType = type;
        this.valuePrototype = valueSet.getValuePrototype();
        this.onChange = onChange;
        this.hidden = hidden;
        this.group = group;
        this.orderIndex = orderIndex;
        this.variant = variant;
        this.validator = validator;
        this.disabledValue = disabledValue;
        this.units = units;
        this.info = info;
    }

    public SettingTemplate(SettingClassifier classifier, SettingType type, ValueSet valueSet,
            ChangeBehaviour onChange, boolean hidden, String group, int orderIndex, String variant, String validator,
            boolean enabled) {

        // The cast makes the call resolve to the ten-argument constructor that takes a disabled
        // value, leaving that value null; enabled is set afterwards because no delegated
        // constructor takes it.
        this(classifier, type, valueSet, onChange, hidden, group, orderIndex, variant, validator, (Object) null);
        this.enabled = enabled;
    }

    /**
     * Copies the value set through its own copy and shares every other field, including the
     * disabled value object; the enabled flag is not passed, so the copy starts enabled.
     */
    public SettingTemplate copy() {
        return new SettingTemplate(settingClassifier, settingType,
                valueSet.copy(), onChange, hidden, group, orderIndex, variant, validator, disabledValue, units, info);
    }

    /**
     * Like copy, except the value set is duplicated through copyMutable; the enabled flag likewise
     * starts at true.
     */
    public SettingTemplate copyMutable() {
        return new SettingTemplate(settingClassifier, settingType,
                valueSet.copyMutable(), onChange, hidden, group, orderIndex, variant, validator, disabledValue, units, info);
    }

    public ChangeBehaviour getOnChange() {
        return onChange;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SettingTemplate)) {
            return false;
        }
        final SettingTemplate that = (SettingTemplate) o;
        // Only the setting type decides equality; hashCode below mirrors this.
        if (settingType != that.settingType) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // The hash depends on the type alone, so it stays consistent with equals.
        result = (31 * result) + (settingType != null ? settingType.hashCode() : 0);
        return result;
    }

    /**
     * Field-by-field comparison that accepts only the exact same class. Enabled, disabledValue,
     * units and info are not part of it. Value sets, change behaviours and strings are compared
     * with equals, while the prototype, classifier and type are compared by reference.
     */
    public boolean deepEquals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SettingTemplate that = (SettingTemplate) o;

        if (hidden != that.hidden)
            return false;
        if (orderIndex != that.orderIndex)
            return false;
        if (valueSet != null ? !valueSet.equals(that.valueSet) : that.valueSet != null)
            return false;
        if (valuePrototype != that.valuePrototype)
            return false;
        if (settingClassifier != that.settingClassifier)
            return false;
        if (settingType != that.settingType)
            return false;
        if (onChange != null ? !onChange.equals(that.onChange) : that.onChange != null)
            return false;
        if (group != null ? !group.equals(that.group) : that.group != null)
            return false;
        if (validator != null ? !validator.equals(that.validator) : that.validator != null)
            return false;
        return variant != null ? variant.equals(that.variant) : that.variant == null;
    }

    /**
     * Delegates to the value set.
     */
    public boolean isImmutable() {
    	return valueSet.isImmutable();
    }

    @Override
    public SettingClassifier getSettingClassifier() {
        return settingClassifier;
    }

    @Override
    public SettingType getType() {
        return settingType;
    }

    @Override
    public Object getValue() {
        return valueSet.getValue();
    }

    /**
     * Always null for a template.
     */
    @Override
    public String getRawName() {
        return null;
    }

    @Override
    @JsonIgnore
    public String getStringValue() {
        // A null value becomes the empty string, which the numeric accessors below treat as zero.
        Object v = this.getValue();
        return v != null ? String.valueOf(v) : "";
    }

    @Override
    @JsonIgnore
    public float getFloatValue() {
        String stringValue = this.getStringValue();
        // Empty text yields 0; non-numeric text lets the parse exception propagate.
        if (StringUtils.isNotEmpty(stringValue)) {
            return Float.parseFloat(stringValue);
        }
        return 0;
    }

    @Override
    @JsonIgnore
    public double getDoubleValue() {
        String stringValue = this.getStringValue();
        if (StringUtils.isNotEmpty(stringValue)) {
            return Double.parseDouble(stringValue);
        }
        return 0;
    }

    @Override
    @JsonIgnore
    public int getIntValue() {
        String stringValue = this.getStringValue();
        if (StringUtils.isNotEmpty(stringValue)) {
            // For example a value of 42 gives "42" and then 42, while a value of 4.5 gives "4.5",
            // which Integer.parseInt rejects with NumberFormatException.
            return Integer.parseInt(stringValue);
        }
        return 0;
    }

    @Override
    @JsonIgnore
    public long getLongValue() {
        String stringValue = this.getStringValue();
        if (StringUtils.isNotEmpty(stringValue)) {
            return Long.parseLong(stringValue);
        }
        return 0;
    }

    @Override
    @JsonIgnore
    public boolean getBooleanValue() {
        String stringValue = this.getStringValue();
        // Only the text "true", in any letter case, gives true; empty or other text gives false.
        return StringUtils.isNotEmpty(stringValue) && Boolean.parseBoolean(this.getStringValue());
    }

    @Override
    @JsonIgnore
    public Object[] getArrayValue() {
        Object v = this.getValue();
        // An Object array is returned as is and a list as its elements; any other value gives an
        // empty array.
        if (v instanceof Object[]) {
            return (Object[]) v;
        } else if (v instanceof List<?>) {
            return ((List<?>) v).toArray();
        } else {
            return new Object[0];
        }
    }

    @Override
    @JsonIgnore
    public Integer[] getIntegerArrayValue() {
        String stringValue = this.getStringValue();
        if (StringUtils.isNotEmpty(stringValue)) {
            // A value rendered as "3,1,4" gives [3, 1, 4]; each piece is parsed as is, so a piece
            // with surrounding spaces fails to parse.
            String[] split = stringValue.split(",");
            Integer[] intArr = new Integer[split.length];
            for (int i = 0; i < split.length; i++) {
                intArr[i] = Integer.parseInt(split[i]);
            }
            return intArr;
        } else {
            return new Integer[0];
        }
    }

    public ValuePrototype getValuePrototype() {

        return valuePrototype;
    }

    public ValueSet getValueSet() {
        return valueSet;
    }

    /**
     * Register this on the ObjectMapper that reads templates, since deserialize casts the parser's
     * codec to ObjectMapper.
     */
    public static Module getDeserializationModule() {
        final SimpleModule module = new SimpleModule("PolymorphicSettingDeserializerModule",
                new Version(1, 0, 0, null, null, null));
        module.addDeserializer(SettingTemplate.class, new SettingDeserializer());
        return module;
    }

    /**
     * Registering this replaces default bean serialization for templates with the compact form
     * written by writeJson.
     */
    public static Module getSerializationModule() {
        final SimpleModule module = new SimpleModule("PolymorphicSettingSerializerModule",
                new Version(1, 0, 0, null, null, null));
        module.addSerializer(SettingTemplate.class, new SettingSerializer());
        return module;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isVisible() {
        return !isHidden();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public String getValidator() {
        return validator;
    }

    /**
     * Returns value for setting that should be applied when setting is disabled.
     *
     * @return value to be applied when setting is disabled, or null if none is set
     */
    public Object getDisabledValue() { return disabledValue; }

    /**
     * Sets value to be applied when setting is disabled.
     */
    public void setDisabledValue(Object disabledValue) { this.disabledValue = disabledValue; }

    private static class SettingSerializer extends StdSerializer<SettingTemplate> {

        private static final long serialVersionUID = 2176031833222898164L;

        SettingSerializer() {
            super(SettingTemplate.class);
        }

        @Override
        public void serialize(SettingTemplate value, JsonGenerator jgen, SerializerProvider provider)
                throws IOException, JsonGenerationException {


            // The value set and the metadata are written as fields of one object, so the start and
            // end calls must wrap writeJson.
            jgen.writeStartObject();
            value.writeJson(jgen);
            jgen.writeEndObject();

        }
    }

    /**
     * The value set writes its own fields first, keyed by the type's constant name, which is the
     * key the deserializer searches for. The remaining fields appear only when they differ from
     * defaults; for example a visible, enabled template with order 0 writes no hidden, enabled or
     * order field.
     */
    private void writeJson(JsonGenerator jgen) throws IOException {
        getValueSet().writeJson(getType().name(), jgen);
        if (isHidden()) {
            jgen.writeBooleanField("hidden", true);
        }
        if (!this.enabled) {
            jgen.writeBooleanField("enabled", false);
        }
        if (getGroup() != null) {
            jgen.writeStringField("group", getGroup());
        }
        if (getVariant() != null) {
            jgen.writeStringField("variant", getVariant());
        }
        if (getValidator() != null) {
            jgen.writeStringField("validator", getValidator());
        }
        if (getOrderIndex() != 0) {
            jgen.writeNumberField("order", getOrderIndex());
        }
        // Requires a non-null change behaviour.
        if (!getOnChange().equals(ChangeBehaviour.NO_BEHAVIOUR)) {
            jgen.writeObjectField("onChange", getOnChange());
        }
        if (getDisabledValue() != null) {
            jgen.writeObjectField("disabledValue", getDisabledValue());
        }
        // Units and info are written whenever they are non-null, so the empty defaults still
        // appear as empty strings.
        if (getUnits() != null) {
            jgen.writeStringField("units", getUnits());
        }
        if (getInfo() != null) {
            jgen.writeStringField("info", getInfo());
        }
    }


    private static class SettingDeserializer extends StdDeserializer<SettingTemplate> {

        private static final long serialVersionUID = 2176031833222898164L;

        SettingDeserializer() {
            super(SettingTemplate.class);
        }

        @Override
        public SettingTemplate deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException {

            // The codec must be an ObjectMapper; it is also passed on to build the value set and
            // to convert onChange.
            ObjectMapper mapper = (ObjectMapper) jp.getCodec();
            ObjectNode root = mapper.readTree(jp);

            // Each call to root.fields() returns a fresh iterator, so the three passes over the
            // fields are independent.
            Pair<SettingType, JsonNode> settingTypeAndValue = searchSettingType(root.fields());
            if (settingTypeAndValue == null) {
                // Thrown when no key matches a known setting type constant.
                throw new RuntimeException("Setting type not found in json: " + root.toString());
            }
            ValueSet valueSet = AbstractValueSet.constructValueSetFrom(root.fields(), mapper, settingTypeAndValue.second);

            SettingTemplate template = SettingTemplate.readJson(root.fields(), settingTypeAndValue, valueSet, mapper);

            return template;
        }

        /**
         * Returns the first field whose key names a setting type other than UNKNOWN, paired with
         * that field's value, or null when none matches; if several keys match, the first in
         * object order wins.
         */
        private Pair<SettingType, JsonNode> searchSettingType(Iterator<Map.Entry<String, JsonNode>> fields) {

            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> entry = fields.next();

                SettingType settingType = SettingType.getByConstantName(entry.getKey());
                if (settingType != SettingType.UNKNOWN) {
                    return new Pair<>(settingType, entry.getValue());
                }
            }
            return null;
        }
    }


    /**
     * Starts from defaults that match the constructors and overrides them from recognised keys;
     * the type key and any unknown keys reach the default branch and are ignored.
     */
    private static SettingTemplate readJson(Iterator<Map.Entry<String, JsonNode>> fields,
                                            Pair<SettingType, JsonNode> settingTypeAndValue,
                                            ValueSet valueSet,
                                            ObjectMapper mapper)
            throws JsonProcessingException {

        ChangeBehaviour changeBehaviour = ChangeBehaviour.NO_BEHAVIOUR;
        String group = null;
        String variant = null;
        String validator = null;
        Object disabledValue = null;
        String units = "";
        String info = "";
        boolean hidden = false;
        boolean enabled = true;
        int index = 0;

        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> entry = fields.next();
            String key = entry.getKey();
            JsonNode value = entry.getValue();
            switch (key) {
                case "onChange":
                    changeBehaviour = mapper.treeToValue(value, ChangeBehaviour.class);
                    break;
                case "hidden":
                    // booleanValue gives false for non-boolean nodes, so a textual "true" is read
                    // as false.
                    hidden = value.booleanValue();
                    break;
                case "enabled":
                    enabled = value.booleanValue();
                    break;
                case "group":
                    group = value.textValue();
                    break;
                case "variant":
                    variant = value.textValue();
                    break;
                case "validator":
                    validator = value.textValue();
                    break;
                case "order":
                    // intValue gives 0 for non-numeric nodes, which equals the default order.
                    index = value.intValue();
                    break;
                case "disabledValue":
                    // Kept as the JsonNode itself; writeJson writes it back with writeObjectField.
                    disabledValue = value;
                    break;
                case "units":
                    // textValue is null for non-text nodes, and that null replaces the empty
                    // default.
                    units = value.textValue();
                    break;
                case "info":
                    info = value.textValue();
                    break;
                default:
                    break;
            }
        }
        // The classifier comes from the setting type itself, not from the JSON. The enabled flag
        // is applied after construction.
        SettingTemplate template = new SettingTemplate(settingTypeAndValue.first.getClassifier(),
                settingTypeAndValue.first,
                valueSet,
                changeBehaviour,
                hidden,
                group,
                index,
                variant,
                validator,
                disabledValue,
                units,
                info);
        template.setEnabled(enabled);
        return template;
    }

    /**
     * Range 0 to Integer.MAX_VALUE, with no initial value, mutable, and no change behaviour.
     */
    public static SettingTemplate positiveInteger(SettingClassifier classifier, SettingType type) {
        return rangedInteger(classifier, type, 0, Integer.MAX_VALUE);
    }

    /**
     * Covers Integer.MIN_VALUE up to and including 0.
     */
    public static SettingTemplate negativeInteger(SettingClassifier classifier, SettingType type) {
        return rangedInteger(classifier, type, Integer.MIN_VALUE, 0);
    }

    public static SettingTemplate integer(SettingClassifier classifier, SettingType type) {
        return rangedInteger(classifier, type, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }


    /**
     * Same range as the two-argument form, but with an initial value and an immutability flag.
     */
    public static SettingTemplate positiveInteger(SettingClassifier classifier, SettingType type, int value, boolean immutable) {
        return rangedInteger(classifier, type, value, immutable, 0, Integer.MAX_VALUE);
    }

    public static SettingTemplate rangedInteger(SettingClassifier classifier, SettingType type, int min, int max) {
        return rangedInteger(classifier, type, null, false, min, max);
    }

    /**
     * This and the factories below pass an empty list as the last value-set argument and use the
     * short constructor, so each result is visible, ungrouped, ordered at 0 and has NO_BEHAVIOUR.
     */
    public static SettingTemplate rangedInteger(SettingClassifier classifier, SettingType type, Integer value, boolean immutable, int min, int max) {
        return new SettingTemplate(
                classifier,
                type,
                new IntegerValue(value, immutable, min, max, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR
        );
    }

    public static SettingTemplate text(SettingClassifier classifier, SettingType type, String value, boolean immutable) {
        return new SettingTemplate(
                classifier,
                type,
                new TextValue(value, immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR
        );
    }

    public static SettingTemplate rangedFloat(SettingClassifier classifier, SettingType type, Double value, boolean immutable, double min, double max) {
        return new SettingTemplate(
                classifier,
                type,
                new FloatValue(value, immutable, min, max, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR
        );
    }

    public static SettingTemplate booleanValue(SettingClassifier classifier, SettingType type, boolean value, boolean immutable) {
        return new SettingTemplate(
                classifier,
                type,
                new BooleanValue(value, immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR
        );
    }

	@Override
	public ConcreteSetting toModelSetting() {
        Object value = getValue();
        // Color saturation is rescaled by 1/100 for the model setting.
        if(settingType == SettingType.COLOR_SATURATION) {
            // For example a stored 50.0 becomes 0.5; the cast requires the value to be a Double.
            value = (double) value / 100.0;
        }
        ConcreteSetting concreteSetting = new ConcreteSetting(settingType, value);
		// Units are copied only when non-empty, so the empty default leaves the model setting's
		// units untouched.
		if (getUnits().length() > 0) concreteSetting.setUnits(getUnits());
		return concreteSetting;
	}

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        // Lists structural fields only; enabled, disabled value, units and info are not printed.
        final StringBuilder sb = new StringBuilder("SettingTemplate{");
        sb.append("valueSet=").append(valueSet);
        sb.append(", valuePrototype=").append(valuePrototype);
        sb.append(", settingClassifier=").append(settingClassifier);
        sb.append(", settingType=").append(settingType);
        sb.append(", onChange=").append(onChange);
        sb.append(", hidden=").append(hidden);
        sb.append(", group='").append(group).append('\'');
        sb.append(", variant='").append(variant).append('\'');
        sb.append(", validator='").append(validator).append('\'');
        sb.append(", orderIndex=").append(orderIndex);
        sb.append('}');
        return sb.toString();
    }
}
