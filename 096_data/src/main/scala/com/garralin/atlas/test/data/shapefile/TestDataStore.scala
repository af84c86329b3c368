/*
 * A JUnit4 fixture that, before each test, sets shpDir to the file path of the classpath resource
 * /shp.
 */
package com.garralin.atlas.test.data.shapefile

import org.junit.Before
import org.junit.runner.RunWith
import org.junit.runners.JUnit4

@RunWith(classOf[JUnit4])
class TestDataStore {
  var shpDir:String = _

  @Before
  def init():Unit ={
    shpDir = this.getClass.getResource("/shp").getPath
  }
}
