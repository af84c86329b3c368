package com.garralin.atlas.common.utils

/**
 * 集合相关的函数, null 视为空集合
 */
object CollectionUtils {

  def isEmpty(array: Array[_]): Boolean = array == null || array.isEmpty

  def isEmpty(traversable: TraversableOnce[_]): Boolean = traversable == null || traversable.isEmpty

  def isEmpty(collection: java.util.Collection[_]): Boolean = collection == null || collection.isEmpty

  def nonEmpty(array: Array[_]): Boolean = !isEmpty(array)

  def nonEmpty(traversable: TraversableOnce[_]): Boolean = !isEmpty(traversable)

  def nonEmpty(collection: java.util.Collection[_]): Boolean = !isEmpty(collection)

  /**
   * Members of b that are not in a, in b's order; None when there is none.
   */
  def diff[T](a: Seq[T], b: Seq[T]): Option[Seq[T]] = {
    val result = b.filterNot(a.contains(_)).distinct
    if (result.isEmpty) None else Some(result)
  }

  /**
   * Members of a that are also in b, in a's order; None when there is none.
   */
  def intersect[T](a: Seq[T], b: Seq[T]): Option[Seq[T]] = {
    val result = a.filter(b.contains(_)).distinct
    if (result.isEmpty) None else Some(result)
  }

  /**
   * Keeps the first member for each key, in the order of seq.
   */
  def distinct[T, K](seq: Seq[T], key: T => K): Seq[T] = {
    val keys = scala.collection.mutable.Set[K]()
    seq.filter(t => keys.add(key(t)))
  }
}
