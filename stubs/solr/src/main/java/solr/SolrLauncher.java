package solr;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.cloud.MiniSolrCloudCluster;
import org.apache.solr.cloud.ZkTestServer;

/**
 * Stand-in host for Back end's tests and start, not part of the service: the real Solr 8.11.4 in
 * SolrCloud mode, one node of MiniSolrCloudCluster with its ZooKeeper on port 9983. Uploads the
 * configset folder args[0] under the name args[1], prints "SOLR READY" and runs until killed.
 */
public class SolrLauncher {

	public static void main(String[] args) throws Exception {
		Path base = Files.createTempDirectory("backend-solr");
		ZkTestServer zookeeper = new ZkTestServer(base.resolve("zookeeper"), 9983);
		zookeeper.run();
		MiniSolrCloudCluster cluster = new MiniSolrCloudCluster(1, base.resolve("solr"),
				MiniSolrCloudCluster.DEFAULT_CLOUD_SOLR_XML, JettyConfig.builder().build(), zookeeper);
		cluster.uploadConfigSet(Paths.get(args[0]), args[1]);
		System.out.println("SOLR READY " + zookeeper.getZkAddress());
		Thread.currentThread().join();
	}
}
