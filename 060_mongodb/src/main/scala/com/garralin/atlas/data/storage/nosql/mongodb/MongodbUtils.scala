/*
 * Thin wrappers over the MongoDB Scala driver: callers build a client from a connection string,
 * then pass it on to get a database, then a collection.
 */
package com.garralin.atlas.data.storage.nosql.mongodb

import org.mongodb.scala._
import org.mongodb.scala.bson.collection.Document

object MongodbUtils {
  def getMongoClient(connectionString: String): MongoClient ={
    MongoClient(connectionString)
  }

  def getDataBase(database: String, mongoClient: MongoClient): MongoDatabase ={
    mongoClient.getDatabase(database)
  }

  /**
   * The collection is typed to the driver's generic BSON Document.
   */
  def getCollection(collection: String, mongoDatabase: MongoDatabase): MongoCollection[Document] ={
    mongoDatabase.getCollection(collection)
  }

  def insertOne(collection: MongoCollection[Document], document: Document): Unit = {

  }
}
