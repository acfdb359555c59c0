/*
 * Sealed base type joining a main coroutine dispatcher with delay support; HandlerDispatcher
 * extends it.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.ui.handler

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

sealed class DispatcherBase : MainCoroutineDispatcher(), Delay
