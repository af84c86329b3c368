/*
 * Defines the project's runtime exceptions. Each one builds its message from a numeric code, then
 * a class name and a method name looked up through ExceptionThreadUtils from the given thread and
 * index, then the caller's text. The GSparkException marker lets handlers catch the coded types
 * 10001–10013 as one family. UnCatchException, with code 0000, stays outside that family and is
 * the only type that carries a cause. Thread and index sit in a second implicit parameter list
 * with defaults, so callers normally pass only the message.
 */
package com.garralin.atlas.common.error

import com.garralin.atlas.common.utils.ExceptionThreadUtils.{getExMethodName, getExSimpleClassName}

/**
 * <p>
 * 统一异常类基类
 * <p>
 */
trait GSparkException

// Message format: <code>-<class of the throwing frame>-<method of the throwing frame>: <message>
case class UnCatchException(message: String, throwable: Throwable)
                           (implicit val thread: Thread = Thread.currentThread(), val index:Int = 3)
  extends RuntimeException(s"0000-${getExSimpleClassName(thread, index)}-${getExMethodName(thread, index)}: $message", throwable)

/**
 * Thread and index are in a second parameter list, so case-class equality, hashCode and pattern
 * matching use only message. Because that list is implicit, an implicit Thread or Int in the
 * caller's scope replaces the defaults and changes the names written into the message.
 */
case class NotImplementedException(message: String)
                           (implicit val thread: Thread = Thread.currentThread(), val index:Int = 3)
  extends RuntimeException(s"10001-${getExSimpleClassName(thread, index)}-${getExMethodName(thread, index)}: $message")
  with GSparkException

/**
 * For example, NotFoundException("table t") gives "10002-<class>-<method>: table t". No cause is
 * passed, so getCause returns null.
 */
case class NotFoundException(message: String)
                           (implicit val thread: Thread = Thread.currentThread(), val index:Int = 3)
  extends RuntimeException(s"10002-${getExSimpleClassName(thread, index)}-${getExMethodName(thread, index)}: $message")
    with GSparkException

/**
 * Codes rise by one per type in declaration order, from 10001 to 10013 with no gaps. Each code is
 * written into its string literal, not computed.
 */
case class NotSupportException(message: String)
                           (implicit val thread: Thread = Thread.currentThread(), val index:Int = 3)
  extends RuntimeException(s"10003-${getExSimpleClassName(thread, index)}-${getExMethodName(thread, index)}: $message")
  with GSparkException

case class NotMatchException(message: String)
                           (implicit val thread: Thread = Thread.currentThread(), val index:Int = 3)
  extends RuntimeException(s"10004-${getExSimpleClassName(thread, index)}-${getExMethodName(thread, index)}: $message")
  with GSparkException

/**
 * IoException extends RuntimeException, not java.io.IOException, so it is unchecked and a catch of
 * IOException will not see it.
 */
case class IoException(message: String)
                           (implicit val thread: Thread = Thread.currentThread(), val index:Int = 3)
  extends RuntimeException(s"10005-${getExSimpleClassName(thread, index)}-${getExMethodName(thread, index)}: $message")
  with GSparkException

case class NullException(message: String)
                           (implicit val thread: Thread = Thread.currentThread(), val index:Int = 3)
  extends RuntimeException(s"10006-${getExSimpleClassName(thread, index)}-${getExMethodName(thread, index)}: $message")
  with GSparkException

/**
 * Equality ignores thread and index, so two NotEqualException values with the same message compare
 * equal even when their getMessage texts name different callers.
 */
case class NotEqualException(message: String)
                           (implicit val thread: Thread = Thread.currentThread(), val index:Int = 3)
  extends RuntimeException(s"10007-${getExSimpleClassName(thread, index)}-${getExMethodName(thread, index)}: $message")
  with GSparkException

case class DuplicateException(message: String)
                           (implicit val thread: Thread = Thread.currentThread(), val index:Int = 3)
  extends RuntimeException(s"10008-${getExSimpleClassName(thread, index)}-${getExMethodName(thread, index)}: $message")
  with GSparkException

case class NoExpectException(message: String)
                           (implicit val thread: Thread = Thread.currentThread(), val index:Int = 3)
  extends RuntimeException(s"10009-${getExSimpleClassName(thread, index)}-${getExMethodName(thread, index)}: $message")
  with GSparkException

case class CancelOpException(message: String)
                           (implicit val thread: Thread = Thread.currentThread(), val index:Int = 3)
  extends RuntimeException(s"10010-${getExSimpleClassName(thread, index)}-${getExMethodName(thread, index)}: $message")
  with GSparkException

case class ParamException(message: String)
                           (implicit val thread: Thread = Thread.currentThread(), val index:Int = 3)
  extends RuntimeException(s"10011-${getExSimpleClassName(thread, index)}-${getExMethodName(thread, index)}: $message")
  with GSparkException

case class VerificationException(message: String)
                           (implicit val thread: Thread = Thread.currentThread(), val index:Int = 3)
  extends RuntimeException(s"10012-${getExSimpleClassName(thread, index)}-${getExMethodName(thread, index)}: $message")
  with GSparkException

/**
 * Matching on GSparkException covers this type and every type above except UnCatchException.
 */
case class ExistException(message: String)
                           (implicit val thread: Thread = Thread.currentThread(), val index:Int = 3)
  extends RuntimeException(s"10013-${getExSimpleClassName(thread, index)}-${getExMethodName(thread, index)}: $message")
  with GSparkException
