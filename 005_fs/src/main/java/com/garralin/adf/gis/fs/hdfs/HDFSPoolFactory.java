/*
 * Creates and caches the pools of HDFS FileSystem instances used by HDFSFileStorage, and serves as
 * the commons-pool factory that builds, validates and closes those instances. getPool keeps one
 * pool per user name and address in a static map. Each pool builds instances through create, which
 * applies the Hadoop configuration, an optional Kerberos login and a check that the data folder
 * exists. validateObject checks pooled instances on borrow, and destroyObject closes them when the
 * pool discards them.
 */
package com.garralin.adf.gis.fs.hdfs;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;
import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.DestroyMode;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.LocalFileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.DistributedFileSystem;
import org.apache.hadoop.security.UserGroupInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/// <summary>
/// HDFS连接池
/// </summary>
public class HDFSPoolFactory extends BasePooledObjectFactory<FileSystem> {
    private final Logger log = LoggerFactory.getLogger(HDFSFileStorage.class);
    private static final String DEFAULT_USER = "hadoop";

    private String url;
    private String userName;
    private String password;
    private String dataFolder;
    private Map options;
    /**
     * The map is static, so pools outlive the storage objects and are shared by every storage with
     * the same key.
     */
    private static Map<String,GenericObjectPool<FileSystem>> POOLS = new ConcurrentHashMap<>();

    static synchronized GenericObjectPool<FileSystem> getPool(String fullPath, String dataFolder, String userName, String password, Map options){
        String key = (userName == null ? "" : userName) + "@" +fullPath;
        if(POOLS.containsKey(key))
            return POOLS.get(key);
        HDFSPoolFactory factory = new HDFSPoolFactory(fullPath, dataFolder, userName, password, options);
        GenericObjectPoolConfig config = new GenericObjectPoolConfig();
        // Each pool holds up to 100 instances, and validateObject checks each one when it is
        // borrowed.
        config.setMaxTotal(100);
        config.setTestOnBorrow(true);
        GenericObjectPool pool = new GenericObjectPool(factory, config);
        POOLS.put(key, pool);
        System.out.println("init HDFS pool");
        return pool;
    }

    HDFSPoolFactory(String fullPath, String dataFolder, String userName, String password, Map options){
        this.url = fullPath;
        this.dataFolder = dataFolder;
        this.userName = userName;
        this.password = password;
        this.options = options;
    }

    @Override
    public FileSystem create() throws Exception {
        // HADOOP_USER_NAME is a JVM-wide system property, so each create overwrites it for every
        // pool. Without a user name, "hadoop" is used.
        if(userName != null && userName.length() > 0){
            System.setProperty("HADOOP_USER_NAME", userName);
        } else{
            System.setProperty("HADOOP_USER_NAME", DEFAULT_USER);
        }

        String path = url;
        if(!path.startsWith("hdfs://")){
            path = "hdfs://" + url;
        }

        // 创建配置
        Configuration conf = new Configuration();
        conf.set("fs.defaultFS", path);
        // Sets a connect timeout of 10000 ms with up to 3 retries on timeouts, and enables the
        // fallback to simple authentication.
        conf.setInt("ipc.client.connect.timeout",10000);
        conf.setInt("ipc.client.connect.max.retries.on.timeouts",3);
        conf.setBoolean("ipc.client.fallback-to-simple-auth-allowed",true);
        // Fixes the implementation classes for the hdfs and file schemes.
        conf.set("fs.hdfs.impl", DistributedFileSystem.class.getName());
        conf.set("fs.file.impl", LocalFileSystem.class.getName());

        String principal = null;
        String keytab = null;

        // Handles the options map. "config.path" names a folder whose files are each added as a
        // configuration resource. "principal" and "keytab" are kept for login. Any other key with
        // a non-null value is copied into the configuration.
        if(options != null){
            for(Object key : options.keySet()){
                if("config.path".equals(key.toString())){
                    //添加文件
                    File folder = new File(options.get(key).toString());
                    if(folder.exists() && folder.isDirectory()){
                        File[] files = folder.listFiles();
                        if(files == null)
                            continue;
                        for(File file : files){
                            conf.addResource(new Path(file.getAbsolutePath()));
                        }
                    }
                } else if("principal".equals(key.toString())){
                    principal = options.get(key).toString();
                } else if("keytab".equals(key.toString())){
                    keytab = options.get(key).toString();
                } else {
                    String value = options.get(key) == null ? null : options.get(key).toString();
                    if(value != null)
                        conf.set(key.toString(), value);
                }
            }
        }

        // The keytab login happens only when both principal and keytab are given, and it sets the
        // JVM-wide login user.
        if (principal != null && keytab != null) {
            UserGroupInformation.setConfiguration(conf);

            UserGroupInformation.loginUserFromKeytab(principal, keytab);
        }

        // newInstance returns a FileSystem that is not taken from Hadoop's shared cache, so
        // closing it in destroyObject does not affect other instances.
        FileSystem fileSystem = FileSystem.newInstance(new URI(path), conf, userName);
        try {
            //验证dataFolder是否存在
            Path p = new Path(dataFolder);
            boolean exist = fileSystem.exists(p);
            if(!exist)
                throw new RuntimeException("路径不存在："+p);
        } catch (Exception ex){
            closeFileSystem(fileSystem);
            throw ex;
        }
        log.info("初始化HDFS文件系统：{}, 用户名：{}", path, userName);
        return fileSystem;
    }

    @Override
    public PooledObject<FileSystem> wrap(FileSystem fileSystem) {
        return new DefaultPooledObject<FileSystem>(fileSystem);
    }

    @Override
    public void destroyObject(PooledObject<FileSystem> p) throws Exception {
        closeFileSystem(p.getObject());
    }

    /**
     * Skips null and only logs close failures, so destroying an instance never throws.
     */
    private void closeFileSystem(FileSystem fileSystem){
        try {
            if(fileSystem != null){
                fileSystem.close();
            }
        } catch (Exception oe){
            log.error(url + "关闭异常", oe);
        }
    }

    @SneakyThrows
    @Override
    public boolean validateObject(PooledObject<FileSystem> p) {
        try {
            p.getObject().getStatus();
            return true;
        } catch (IOException ex) {
            throw ex;
        }
    }

    @Override
    public void destroyObject(PooledObject<FileSystem> p, DestroyMode destroyMode) throws Exception {
        super.destroyObject(p, destroyMode);
    }
}
