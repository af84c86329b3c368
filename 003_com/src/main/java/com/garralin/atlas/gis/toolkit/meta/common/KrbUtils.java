/*
 * Performs a Kerberos keytab login for Hadoop through UserGroupInformation, taking the principal,
 * keytab and config directory from a parameter map or from "atlas.krb.login."-prefixed system
 * properties. Before logging in, krbLogin writes the principal into the JAAS login file through
 * replacePrincipal. It then builds a Hadoop Configuration from any core-site, hdfs-site or
 * hbase-site files found in the config directory. When a URL is given, it also sets the default
 * file system and Kerberos authentication. The login happens at most once per process, because it
 * is skipped once UserGroupInformation is initialized.
 */
package com.garralin.atlas.gis.toolkit.meta.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KrbUtils {
	private static Logger log = LoggerFactory.getLogger(KrbUtils.class);

	private static final String CONFIG_PATH = "config.path";
	
	private static final String PRINCIPAL = "principal";

	
	private static final String KEYTAB = "keytab";
	
	private static final String KRB_PREFIX = "atlas.krb.login.";
	
	private static final List<String> HDFS_CONF_FILES = Arrays.asList("core-site.xml","hdfs-site.xml");
	
	private static final List<String> HBASE_CONF_FILES = Collections.singletonList("hbase-site.xml");
	
	/**
	 * Placeholder text in the JAAS login configuration file that replacePrincipal swaps for the
	 * real principal.
	 */
	private static final String PRINCIPAL_VALUE = "$PRINCIPAL_VALUE";
	
	/**
	 * Resolves each Kerberos setting by checking the parameter map first and then the matching
	 * system property.
	 */
	static class KrbInfo{
		final Map<String, String> krbParams;

		KrbInfo(Map<String, String> paramMap){
			this.krbParams = paramMap;
		}

		Boolean hasPrincipal(){
			return StringUtils.isNotBlank(this.getPrincipal());
		}

		/**
		 * A key present in the map wins even if its value is blank, so the system property is not
		 * consulted in that case. With no "principal" key, the value comes from the system
		 * property "atlas.krb.login.principal", or null if that is unset.
		 */
		String getPrincipal(){
			if(krbParams.containsKey(PRINCIPAL)){
				return krbParams.get(PRINCIPAL);
			}

			return System.getProperty(KRB_PREFIX  + PRINCIPAL, null);
		}

		Boolean hasKeytab(){
			return StringUtils.isNotBlank(this.getKeytab());
		}

		String getKeytab(){
			if(krbParams.containsKey(KEYTAB)){
				return krbParams.get(KEYTAB);
			}

			return System.getProperty(KRB_PREFIX + KEYTAB, null);

		}

		Boolean hasConfigPath(){
			return StringUtils.isNotBlank(this.getConfigPath());
		}

		String getConfigPath(){
			if(krbParams.containsKey(CONFIG_PATH)){
				return krbParams.get(CONFIG_PATH);
			}

			return System.getProperty(KRB_PREFIX + CONFIG_PATH, null);
		}
	}
	
	public static void krbLogin(Map<String, String> paramMap){
		krbLogin(paramMap, null);
	}

	public static String getConfigDir(Map<String, String> paramMap){
		final KrbInfo krbInfo = new KrbInfo(paramMap);
		return krbInfo.getConfigPath();
	}
	
	/**
	 * Does nothing unless both a principal and a keytab are non-blank and the keytab file exists
	 * on disk.
	 */
	public static void krbLogin(Map<String, String> paramMap, String url){
		final KrbInfo krbInfo = new KrbInfo(paramMap);
		if(krbInfo.hasPrincipal() && krbInfo.hasKeytab()) {

			// Runs before the keytab check and before the login, so the JAAS file already names
			// the principal when the Hadoop login reads it.
			replacePrincipal(krbInfo.getPrincipal());

			File keytabFile = new File(krbInfo.getKeytab());
			if (keytabFile.exists()) {
				// If UserGroupInformation is already set up, the whole configuration and login
				// step is skipped. A second call with another principal therefore does not log in
				// again.
				if(!UserGroupInformation.isInitialized()) {
					Configuration conf = new Configuration();
					if (krbInfo.hasConfigPath()) {
						File configDirFile = new File(krbInfo.getConfigPath());
						if(configDirFile.isDirectory()){
							// Names are lowercased before matching, so "Core-Site.xml" is picked
							// up too. Other files in the directory are ignored.
							File[] subFiles = configDirFile.listFiles((dir, name) -> HDFS_CONF_FILES.contains(name.toLowerCase()) || HBASE_CONF_FILES.contains(name.toLowerCase()));
							if(subFiles != null && subFiles.length > 0){

								final List<String> configPaths = Arrays.stream(subFiles).map(File::getAbsolutePath).collect(Collectors.toList());
								if (configPaths.size() > 0) {
									for (String configPath : configPaths) {
										try {
											// A file that cannot be opened only logs a warning,
											// and the remaining files are still loaded.
											conf.addResource(Files.newInputStream(Paths.get(configPath)));
										} catch (IOException e) {
											log.warn("无法加载配置文件:" + ExceptionUtils.getRootCauseMessage(e));
										}
									}
								}
							}
						}

					}

					if (StringUtils.isNotBlank(url)) {
						URI uri = null;
						try {
							uri = new URI(url);
						} catch (URISyntaxException e) {
							throw new RuntimeException(e);
						}
						String hdfsString = "hdfs://" + uri.getHost();

						if (uri.getPort() > 0) {
							hdfsString = hdfsString + ":" + uri.getPort();
						}

						conf.set("fs.defaultFS", hdfsString);
						conf.set("hadoop.security.authentication", "kerberos");
						conf.set("dfs.data.transfer.protection", "integrity");
					}


					//登录kerberos
					UserGroupInformation.setConfiguration(conf);
					try {
						// An IOException from the login is rethrown unchecked, so a failed login
						// stops the caller.
						UserGroupInformation.loginUserFromKeytab(krbInfo.getPrincipal(), krbInfo.getKeytab());
						log.info("登录kerberos, principal:" + krbInfo.getPrincipal() + ", keytab:" + krbInfo.getKeytab());
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	/**
	 * Rewrites the JAAS file named by the java.security.auth.login.config system property,
	 * replacing every "$PRINCIPAL_VALUE" with the given principal. Nothing happens when the
	 * principal is blank, the property is unset, or the file does not exist.
	 */
	public static void replacePrincipal(String principal){
		if(StringUtils.isNotBlank(principal)){
			String kbLoginConfig = System.getProperty("java.security.auth.login.config");
			if(StringUtils.isNotBlank(kbLoginConfig)){
				if (new File(kbLoginConfig).exists()) {
					String kbLogin;
					try (FileInputStream fis = new FileInputStream(kbLoginConfig)) {
						byte[] bytes = new byte[fis.available()];
						fis.read(bytes);
						kbLogin = new String(bytes, StandardCharsets.UTF_8);
					} catch (IOException e) {
						throw new RuntimeException(e);
					}


					// The file is rewritten only while the placeholder is still present. After the
					// first replacement, later calls with a different principal leave the file
					// unchanged.
					if (StringUtils.contains(kbLogin, PRINCIPAL_VALUE)) {
						kbLogin = StringUtils.replace(kbLogin, PRINCIPAL_VALUE, principal);
						new File(kbLoginConfig).delete();
						try (FileOutputStream fos = new FileOutputStream(kbLoginConfig)) {
							fos.write(kbLogin.getBytes(StandardCharsets.UTF_8));
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
					}


				}
			}
		}

	}
}
