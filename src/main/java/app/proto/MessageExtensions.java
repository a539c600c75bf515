package app.proto;

import java.util.List;

import m4.c_2;
import m4.f_2;
import m4.i_2;
import m4.l_2;
import m4.n_2;
import m4.q_2;
import m4.s_2;
import m4.u_2;

import t4.h_2;
import t4.y_2;

/**
 * Protocol buffer lite extensions registered on several m4 message types.
 */
public final class MessageExtensions {

    /**
     * Extensions on one extendee need distinct numbers: on n_2 they are 150, 152, 153 and 151 and
     * must stay distinct, while 150 may repeat across different extendees.
     */
    public static final h_2.f_2<l_2, Integer> intExtension;
    public static final h_2.f_2<m4.b_2, List<m4.a_2>> firstListExtension;
    public static final h_2.f_2<c_2, List<m4.a_2>> secondListExtension;
    public static final h_2.f_2<i_2, List<m4.a_2>> thirdListExtension;
    public static final h_2.f_2<n_2, List<m4.a_2>> fourthListExtension;
    public static final h_2.f_2<n_2, List<m4.a_2>> fifthListExtension;
    public static final h_2.f_2<n_2, List<m4.a_2>> sixthListExtension;
    public static final h_2.f_2<n_2, m4.a_2.b_2.c_2> messageExtension;
    public static final h_2.f_2<f_2, List<m4.a_2>> seventhListExtension;
    public static final h_2.f_2<u_2, List<m4.a_2>> eighthListExtension;
    public static final h_2.f_2<q_2, List<m4.a_2>> ninthListExtension;
    public static final h_2.f_2<s_2, List<m4.a_2>> tenthListExtension;

    static {
        // Singular INT32 extension 151 on l_2, defaulting to 0; no message prototype or enum map
        // applies to a scalar.
        intExtension =
                h_2.h(
                        l_2.k,
                        0,
                        null,
                        null,
                        151,
                        y_2.INT32,
                        Integer.class);

        // Repeated m4.a_2 message extension 150 on m4.b_2; the false flag leaves it unpacked, as
        // message fields always are.
        firstListExtension =
                h_2.g(
                        m4.b_2.y,
                        m4.a_2.g,
                        null,
                        150,
                        y_2.MESSAGE,
                        false,
                        m4.a_2.class);

        secondListExtension =
                h_2.g(
                        c_2.i,
                        m4.a_2.g,
                        null,
                        150,
                        y_2.MESSAGE,
                        false,
                        m4.a_2.class);

        thirdListExtension =
                h_2.g(
                        i_2.r,
                        m4.a_2.g,
                        null,
                        150,
                        y_2.MESSAGE,
                        false,
                        m4.a_2.class);

        fourthListExtension =
                h_2.g(
                        n_2.r,
                        m4.a_2.g,
                        null,
                        150,
                        y_2.MESSAGE,
                        false,
                        m4.a_2.class);

        // Number 152 keeps this list apart from 150 and 151, which are also registered on n_2.
        fifthListExtension =
                h_2.g(
                        n_2.r,
                        m4.a_2.g,
                        null,
                        152,
                        y_2.MESSAGE,
                        false,
                        m4.a_2.class);

        // Number 153, the fourth distinct number in use on n_2.
        sixthListExtension =
                h_2.g(
                        n_2.r,
                        m4.a_2.g,
                        null,
                        153,
                        y_2.MESSAGE,
                        false,
                        m4.a_2.class);

        // Singular message extension 151 on n_2, with c_2.p serving as both the default value and
        // the message prototype.
        messageExtension =
                h_2.h(
                        n_2.r,
                        m4.a_2.b_2.c_2.p,
                        m4.a_2.b_2.c_2.p,
                        null,
                        151,
                        y_2.MESSAGE,
                        m4.a_2.b_2.c_2.class);

        seventhListExtension =
                h_2.g(
                        f_2.g,
                        m4.a_2.g,
                        null,
                        150,
                        y_2.MESSAGE,
                        false,
                        m4.a_2.class);

        eighthListExtension =
                h_2.g(
                        u_2.l,
                        m4.a_2.g,
                        null,
                        150,
                        y_2.MESSAGE,
                        false,
                        m4.a_2.class);

        ninthListExtension =
                h_2.g(
                        q_2.t,
                        m4.a_2.g,
                        null,
                        150,
                        y_2.MESSAGE,
                        false,
                        m4.a_2.class);

        tenthListExtension =
                h_2.g(
                        s_2.m,
                        m4.a_2.g,
                        null,
                        150,
                        y_2.MESSAGE,
                        false,
                        m4.a_2.class);
    }
}
