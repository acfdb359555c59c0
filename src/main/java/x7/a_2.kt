/*
 * Top-level functions that each return a d_2<*>. Parameterless and extension functions return a
 * value held in a field of another object, for_ for the former and mostly do__2 for the latter,
 * while the generic functions build an app.collect instance from one, two or three d_2 arguments.
 * Apart from public_, no body reads its receiver, so an extension receiver only decides which
 * function a call resolves to.
 */
@file:JvmName("a_2")

package x7

import app.collect.a1_2
import app.collect.b0_2
import app.collect.c0_2
import app.collect.c3_2
import app.collect.d0_2
import app.collect.f1_2
import app.collect.f3_2
import app.collect.f_2
import app.collect.g1_2
import app.collect.g3_2
import app.collect.h_2
import app.collect.i1_2
import app.collect.i3_2
import app.collect.i_2
import app.collect.j3_2
import app.collect.k0_2
import app.collect.k_2
import app.collect.l0_2
import app.collect.l3_2
import app.collect.l_2
import app.collect.m3_2
import app.collect.o3_2
import app.collect.p2_2
import app.collect.p3_2
import app.collect.q3_2
import app.collect.r1_2
import app.collect.r3_2
import app.collect.r_2
import app.collect.s1_2
import app.collect.u0_2
import app.collect.u2_2
import app.collect.v0_2
import app.collect.v2_2
import app.collect.w2_2
import app.collect.x1_2

import kotlin.jvm.internal.e_2
import kotlin.jvm.internal.j_2
import kotlin.jvm.internal.n_2
import kotlin.jvm.internal.q_2
import kotlin.jvm.internal.u_2
import kotlin.jvm.internal.v_2
import kotlin.uuid.Uuid

import n7.c_2

import o7.b_2

import w7.d_2

import x6.s_2
import x6.x_2

fun Uuid.a_2.abstract_(): d_2<*> = r3_2.do__2

fun <K, V> break_(keySerializer: d_2<K>, valueSerializer: d_2<V>): d_2<*> =
    i1_2(keySerializer, valueSerializer)

fun case_(): d_2<*> = k0_2.for_

fun <K, V> catch_(keySerializer: d_2<K>, valueSerializer: d_2<V>): d_2<*> =
    a1_2(keySerializer, valueSerializer)

fun class_(): d_2<*> = r1_2.do__2

fun <K, V> const_(keySerializer: d_2<K>, valueSerializer: d_2<V>): d_2<*> =
    x1_2(keySerializer, valueSerializer)

fun b_2.a_2.continue_(): d_2<*> = d0_2.do__2

fun j_2.default_(): d_2<*> = l0_2.do__2

/**
 * E is bounded by T, so the element argument may also have a nullable T type.
 */
fun <T : Any, E : T?> do__2(kClass: c_2<T>, elementSerializer: d_2<E>): d_2<*> =
    p2_2(kClass, elementSerializer)

fun else_(): d_2<*> = u0_2.for_

fun n_2.extends_(): d_2<*> = v0_2.do__2

fun final_(): d_2<*> = u2_2.for_

fun q_2.finally_(): d_2<*> = g1_2.do__2

fun for_(): d_2<*> = k_2.for_

fun <E> goto_(elementSerializer: d_2<E>): d_2<*> = f_2(elementSerializer)

fun if__2(): d_2<*> = h_2.for_

fun import_(): d_2<*> = l3_2.for_

fun s_2.a_2.interface_(): d_2<*> = m3_2.do__2

fun native_(): d_2<*> = o3_2.for_

/**
 * Reads a8.q_2, written out in full because q_2 alone names the imported kotlin.jvm.internal.q_2.
 */
fun new_(): d_2<*> = a8.q_2.for_

fun u_2.package__2(): d_2<*> = v2_2.do__2

fun v_2.private_(): d_2<*> = w2_2.do__2

/**
 * The receiver is fully qualified because v_2 alone would resolve to the imported
 * kotlin.jvm.internal.v_2.
 */
fun x6.v_2.a_2.protected_(): d_2<*> = p3_2.do__2

// Wraps the serializer in s1_2 unless its descriptor already reports the flag
fun <T : Any> d_2<T>.public_(): d_2<*> =
    if (!descriptor.if__2()) s1_2(this) else this

/**
 * Qualified because c_2 alone resolves to the imported n7.c_2.
 */
fun kotlin.jvm.internal.c_2.return_(): d_2<*> = i_2.do__2

/**
 * Qualified because d_2 alone is the imported w7.d_2 that every function here returns.
 */
fun kotlin.jvm.internal.d_2.static_(): d_2<*> = l_2.do__2

fun x6.o_2.a_2.strictfp_(): d_2<*> = g3_2.do__2

fun <A, B, C> super_(
    aSerializer: d_2<A>, bSerializer: d_2<B>, cSerializer: d_2<C>
): d_2<*> = c3_2(aSerializer, bSerializer, cSerializer)

fun e_2.switch_(): d_2<*> = r_2.do__2

fun this_(): d_2<*> = f1_2.for_

fun throw_(): d_2<*> = f3_2.for_

fun kotlin.jvm.internal.i_2.throws_(): d_2<*> = c0_2.do__2

/**
 * Reads if__2, where every other extension function reads do__2.
 */
fun x_2.transient_(): d_2<*> = q3_2.if__2

fun try_(): d_2<*> = b0_2.for_

fun x6.q_2.a_2.volatile_(): d_2<*> = j3_2.do__2

fun while_(): d_2<*> = i3_2.for_
