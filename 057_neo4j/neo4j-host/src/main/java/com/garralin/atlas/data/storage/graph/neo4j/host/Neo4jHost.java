package com.garralin.atlas.data.storage.graph.neo4j.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.neo4j.configuration.GraphDatabaseSettings;
import org.neo4j.configuration.connectors.BoltConnector;
import org.neo4j.configuration.helpers.SocketAddress;
import org.neo4j.dbms.api.DatabaseManagementService;
import org.neo4j.dbms.api.DatabaseManagementServiceBuilder;
import org.neo4j.kernel.api.procedure.GlobalProcedures;
import org.neo4j.kernel.internal.GraphDatabaseAPI;

/**
 * Runs a Neo4j 5 server (the community DBMS from Maven Central) with Bolt on 127.0.0.1, for the graph
 * store of 051/057 and the graph load/save of 052/074. It registers the APOC functions that the store's
 * Cypher calls: apoc.version() (Neo4jGraphDbStorageInfo.isConnected) and apoc.text.join (Neo4jGraphDMRDao).
 *
 * Arguments: home directory, Bolt port, password of user neo4j. Prints "NEO4J READY bolt://127.0.0.1:port"
 * once it accepts connections, and stops when its standard input closes.
 */
public final class Neo4jHost {

    private Neo4jHost() {
    }

    public static void main(String[] args) throws Exception {
        Path home = Paths.get(args.length > 0 ? args[0] : "neo4j-home").toAbsolutePath();
        int port = Integer.parseInt(args.length > 1 ? args[1] : "7687");
        String password = args.length > 2 ? args[2] : "atlas-neo4j";

        DatabaseManagementService dbms = new DatabaseManagementServiceBuilder(home)
                .setConfig(BoltConnector.enabled, true)
                .setConfig(BoltConnector.listen_address, new SocketAddress("127.0.0.1", port))
                .setConfig(GraphDatabaseSettings.auth_enabled, true)
                .build();
        Runtime.getRuntime().addShutdownHook(new Thread(dbms::shutdown));

        dbms.database(GraphDatabaseSettings.SYSTEM_DATABASE_NAME).executeTransactionally(
                "ALTER USER neo4j SET PASSWORD $password CHANGE NOT REQUIRED", Map.of("password", password));

        GraphDatabaseAPI db = (GraphDatabaseAPI) dbms.database(GraphDatabaseSettings.DEFAULT_DATABASE_NAME);
        GlobalProcedures procedures = db.getDependencyResolver().resolveDependency(GlobalProcedures.class);
        procedures.registerFunction(apoc.version.Version.class);
        procedures.registerFunction(apoc.text.Strings.class);

        System.out.println("NEO4J READY bolt://127.0.0.1:" + port);
        System.out.flush();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        while (in.readLine() != null) {
            // runs until standard input closes
        }
        dbms.shutdown();
    }
}
