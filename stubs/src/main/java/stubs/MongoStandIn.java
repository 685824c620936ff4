package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for MongoDB: the mongo-java-server package with its in-memory backend, listening on
 * 127.0.0.1 (port from the first argument, default 27017). Data lives until the process ends.
 */
public class MongoStandIn {
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        System.out.println("mongo stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
