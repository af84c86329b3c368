/*
 * Calls a public method by name through reflection, matching its signature from the class paired
 * with each argument. Empty params call the no-argument overload.
 */
package com.garralin.atlas.common.reflect

import com.garralin.atlas.common.utils.CollectionUtils

object InvokeProxy {

  def method(obj:Any, methodName:String,params:Seq[(AnyRef,Class[_])]):Any = {
    val clz = obj.getClass
    if(CollectionUtils.isEmpty(params)){
      val method = clz.getMethod(methodName)
      method.setAccessible(true)
      method.invoke(obj)
    } else{
      val method = clz.getMethod(methodName,params.map(_._2):_*)
      method.setAccessible(true)
      method.invoke(obj,params.map(_._1):_*)
    }
  }

}
