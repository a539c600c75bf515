/*
 * Defines twelve protobuf-lite extensions on Kotlin metadata messages and builds them all once, in
 * the static initializer, when the class first loads. Ten attach repeated Annotation lists to
 * different message types, one attaches an int to Package and one attaches a single
 * Annotation.Argument.Value to Property. Each extension pairs its extendee's default instance with
 * a field number and a wire type. A parser that has these extensions registered can therefore
 * decode those fields into typed values instead of keeping them as unknown bytes.
 */
package app.proto;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Constructor;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.EnumEntry;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Function;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Property;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Type;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.TypeParameter;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.ValueParameter;

import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat.FieldType;

/**
 * Protocol buffer lite extensions registered on several Kotlin metadata message types.
 */
public final class MessageExtensions {

    /**
     * Extensions on one extendee need distinct numbers: on Property they are 150, 152, 153 and 151
     * and must stay distinct, while 150 may repeat across different extendees.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Package, Integer> intExtension;
    /**
     * Annotation list at number 150 on Class. As a repeated extension it reads back as a List,
     * which is empty when the message carries no such field.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Class, List<ProtoBuf.Annotation>> firstListExtension;
    /**
     * The same kind of annotation list at 150, on Constructor.
     */
    public static final GeneratedMessageLite.GeneratedExtension<Constructor, List<ProtoBuf.Annotation>> secondListExtension;
    /**
     * The same kind of annotation list at 150, on Function.
     */
    public static final GeneratedMessageLite.GeneratedExtension<Function, List<ProtoBuf.Annotation>> thirdListExtension;
    /**
     * The first of Property's three annotation lists, at 150.
     */
    public static final GeneratedMessageLite.GeneratedExtension<Property, List<ProtoBuf.Annotation>> fourthListExtension;
    /**
     * Property's second annotation list, at 152.
     */
    public static final GeneratedMessageLite.GeneratedExtension<Property, List<ProtoBuf.Annotation>> fifthListExtension;
    /**
     * Property's third annotation list, at 153.
     */
    public static final GeneratedMessageLite.GeneratedExtension<Property, List<ProtoBuf.Annotation>> sixthListExtension;
    /**
     * A single Value message at 151 on Property. Unlike the lists, reading it from a message that
     * lacks the field returns Value's default instance.
     */
    public static final GeneratedMessageLite.GeneratedExtension<Property, ProtoBuf.Annotation.Argument.Value> messageExtension;
    /**
     * Annotation list at 150 on EnumEntry.
     */
    public static final GeneratedMessageLite.GeneratedExtension<EnumEntry, List<ProtoBuf.Annotation>> seventhListExtension;
    /**
     * Annotation list at 150 on ValueParameter.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ValueParameter, List<ProtoBuf.Annotation>> eighthListExtension;
    /**
     * Annotation list at 150 on Type.
     */
    public static final GeneratedMessageLite.GeneratedExtension<Type, List<ProtoBuf.Annotation>> ninthListExtension;
    /**
     * Annotation list at 150 on TypeParameter.
     */
    public static final GeneratedMessageLite.GeneratedExtension<TypeParameter, List<ProtoBuf.Annotation>> tenthListExtension;

    static {
        // Singular INT32 extension 151 on Package, defaulting to 0; no message prototype or enum map
        // applies to a scalar.
        intExtension =
                GeneratedMessageLite.newSingularGeneratedExtension(
                        ProtoBuf.Package.getDefaultInstance(),
                        0,
                        null,
                        null,
                        151,
                        FieldType.INT32,
                        Integer.class);

        // Repeated Annotation message extension 150 on Class; the false flag leaves it unpacked, as
        // message fields always are.
        firstListExtension =
                GeneratedMessageLite.newRepeatedGeneratedExtension(
                        ProtoBuf.Class.getDefaultInstance(),
                        ProtoBuf.Annotation.getDefaultInstance(),
                        null,
                        150,
                        FieldType.MESSAGE,
                        false,
                        ProtoBuf.Annotation.class);

        // Built exactly like firstListExtension. Only the extendee's default instance differs, and
        // that is what ties the same number 150 to Constructor instead of Class.
        secondListExtension =
                GeneratedMessageLite.newRepeatedGeneratedExtension(
                        Constructor.getDefaultInstance(),
                        ProtoBuf.Annotation.getDefaultInstance(),
                        null,
                        150,
                        FieldType.MESSAGE,
                        false,
                        ProtoBuf.Annotation.class);

        // The Function variant of the same repeated Annotation extension. The null argument is the
        // enum lookup map, which a MESSAGE field does not use.
        thirdListExtension =
                GeneratedMessageLite.newRepeatedGeneratedExtension(
                        Function.getDefaultInstance(),
                        ProtoBuf.Annotation.getDefaultInstance(),
                        null,
                        150,
                        FieldType.MESSAGE,
                        false,
                        ProtoBuf.Annotation.class);

        // The first of the three list extensions on Property; each of them needs its own number.
        fourthListExtension =
                GeneratedMessageLite.newRepeatedGeneratedExtension(
                        Property.getDefaultInstance(),
                        ProtoBuf.Annotation.getDefaultInstance(),
                        null,
                        150,
                        FieldType.MESSAGE,
                        false,
                        ProtoBuf.Annotation.class);

        // Number 152 keeps this list apart from 150 and 151, which are also registered on Property.
        fifthListExtension =
                GeneratedMessageLite.newRepeatedGeneratedExtension(
                        Property.getDefaultInstance(),
                        ProtoBuf.Annotation.getDefaultInstance(),
                        null,
                        152,
                        FieldType.MESSAGE,
                        false,
                        ProtoBuf.Annotation.class);

        // Number 153, the fourth distinct number in use on Property.
        sixthListExtension =
                GeneratedMessageLite.newRepeatedGeneratedExtension(
                        Property.getDefaultInstance(),
                        ProtoBuf.Annotation.getDefaultInstance(),
                        null,
                        153,
                        FieldType.MESSAGE,
                        false,
                        ProtoBuf.Annotation.class);

        // Singular message extension 151 on Property, with Value's default instance serving as both
        // the default value and the message prototype.
        messageExtension =
                GeneratedMessageLite.newSingularGeneratedExtension(
                        Property.getDefaultInstance(),
                        ProtoBuf.Annotation.Argument.Value.getDefaultInstance(),
                        ProtoBuf.Annotation.Argument.Value.getDefaultInstance(),
                        null,
                        151,
                        FieldType.MESSAGE,
                        ProtoBuf.Annotation.Argument.Value.class);

        // Same shape again, bound to EnumEntry's default instance.
        seventhListExtension =
                GeneratedMessageLite.newRepeatedGeneratedExtension(
                        EnumEntry.getDefaultInstance(),
                        ProtoBuf.Annotation.getDefaultInstance(),
                        null,
                        150,
                        FieldType.MESSAGE,
                        false,
                        ProtoBuf.Annotation.class);

        // Same shape again, bound to ValueParameter's default instance.
        eighthListExtension =
                GeneratedMessageLite.newRepeatedGeneratedExtension(
                        ValueParameter.getDefaultInstance(),
                        ProtoBuf.Annotation.getDefaultInstance(),
                        null,
                        150,
                        FieldType.MESSAGE,
                        false,
                        ProtoBuf.Annotation.class);

        // Same shape again, bound to Type's default instance.
        ninthListExtension =
                GeneratedMessageLite.newRepeatedGeneratedExtension(
                        Type.getDefaultInstance(),
                        ProtoBuf.Annotation.getDefaultInstance(),
                        null,
                        150,
                        FieldType.MESSAGE,
                        false,
                        ProtoBuf.Annotation.class);

        // The last assignment. Java finishes this block before any other code can read the class's
        // static fields, so every final field is set by then.
        tenthListExtension =
                GeneratedMessageLite.newRepeatedGeneratedExtension(
                        TypeParameter.getDefaultInstance(),
                        ProtoBuf.Annotation.getDefaultInstance(),
                        null,
                        150,
                        FieldType.MESSAGE,
                        false,
                        ProtoBuf.Annotation.class);
    }
}
