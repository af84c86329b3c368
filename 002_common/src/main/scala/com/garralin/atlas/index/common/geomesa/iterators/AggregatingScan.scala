package com.garralin.atlas.index.common.geomesa.iterators

import com.garralin.atlas.index.common.geomesa.iterators.AggregatingScan.{AggregateCallback, RowValue}

/**
	* Base trait for scanners - handles iterating over the underlying data
	*/
trait AggregatingScan[T <: AggregatingScan.Result] {

	/**
		* Initialize the iterator
		*
		* @param options iterator options - @see `org.apache.accumulo.core.iterators.SortedKeyValueIterator#init`
		*/
	def init(options: Map[String, String]): Unit

	/**
		* Are there more results
		*
		* @return true if next call will return a value
		*/
	protected def hasNextData: Boolean

	/**
		* Get the next result row from the underlying iterator
		*
		* @tparam C cell class
		* @return
		*/
	protected def nextData[C](): RowValue[C]

	/**
		* Run the aggregating scan
		*
		* @param callback aggregate callback
		* @tparam A aggregate callback type
		* @return
		*/
	def aggregate[A <: AggregateCallback](callback: A): A
}

/**
 * A Result is initialised with init(), fed each feature through aggregate(), turned into bytes
 * with encode(), and released with cleanup(). AggregateCallback is single-threaded only. The
 * arrays it receives may be reused, so copy them before keeping them. partial takes its bytes by
 * name, so they are only built if the callback reads them. Returning false from either method asks
 * the scan to stop.
 */
object AggregatingScan {

	/**
		* Result holder for accumulating results
		*/
	trait Result {

		/**
			* Initialize for a new scan
			*/
		def init(): Unit

		/**
			* Aggregate the simple feature into the results
			*
			* @param sf simple feature
			* @tparam VALUE simple feature class
			* @return number of features successfully aggregated, for statistics
			*/
		def aggregate[VALUE](sf: VALUE): Int

		/**
			* Encode the results as bytes to send back to the client
			*
			* @return
			*/
		def encode(): Array[Byte]

		/**
			* Clean up any resources used during the scan
			*/
		def cleanup(): Unit
	}

	/**
		* Value returned from scanning
		*
		* @tparam C cell class type
		* @param cell cell value of the scanned row
		*/
	case class RowValue[C](cell: C)

	/**
		* Callback for handling a result. Note: single threaded only
		*/
	trait AggregateCallback {

		/**
			* Callback for a single result
			*
			* @param bytes result - may be reused, so don't hold a reference
			* @return true to continue, false to stop
			*/
		def batch(bytes: Array[Byte]): Boolean

		/**
			* Callback for partial results
			*
			* @param bytes result - may be reused, so don't hold a reference
			* @return true to continue, false to stop
			*/
		def partial(bytes: => Array[Byte]): Boolean
	}
}
