package org.apache.spark.sql.atlas

import com.garralin.atlas.framework.spark.common.sql.SqlFieldMetadataOp
import org.apache.spark.sql.catalyst.expressions.Attribute
import org.apache.spark.sql.catalyst.plans.logical.{LogicalPlan, Union}

/**
 * A Union whose output columns carry the metadata merged from every child by the
 * SqlFieldMetadataOp that accepts the column; columns no op accepts keep Spark's union output.
 */
class UnionN(children: Seq[LogicalPlan], byName: Boolean, allowMissingCol: Boolean)
  extends Union(children, byName, allowMissingCol) {

  override def output: Seq[Attribute] = {
    val childOutputs = children.map(_.output).transpose
    super.output.zip(childOutputs).map { case (attribute, attributes) =>
      SqlFieldMetadataOp(attribute) match {
        case Some(op) => attribute.withMetadata(op.merge(attributes.map(_.metadata)))
        case None => attribute
      }
    }
  }

  override def canEqual(that: Any): Boolean = that.isInstanceOf[UnionN]

  override protected def withNewChildrenInternal(newChildren: IndexedSeq[LogicalPlan]): Union =
    UnionN(newChildren, byName, allowMissingCol)
}

object UnionN {
  def apply(children: Seq[LogicalPlan], byName: Boolean = false, allowMissingCol: Boolean = false): UnionN =
    new UnionN(children, byName, allowMissingCol)
}
