/*
 * Implements the storage interface over a plain directory tree, which may be a Windows network
 * share that it first mounts with credentials. connect checks that the configured base path is an
 * existing directory; close does nothing. listFile, getFile, deleteFile and createDirectory work
 * on absolute paths and wrap each java.io.File in a DirectoryFile. toRelativePath gives each entry
 * a relative path against the base path passed to the constructor. Upload is not offered by this
 * storage.
 */
package com.garralin.adf.gis.fs.directory;

import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.fs.IFileset;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectoryFileStorage implements IFileStorage {
    private static final Logger log = LoggerFactory.getLogger(DirectoryFileStorage.class);
    private String path;
    private String userName;
    private String password;

    /**
     * fullPath is the base directory that every relative path is measured from. userName and
     * password are used only by connect to mount a share.
     */
    public DirectoryFileStorage(String fullPath, String userName, String password){
        this.path = fullPath;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public boolean connect() {
        //验证路径存不存在，不存在尝试连接共享目录
        File file = new File(path);
        // A share is mounted only when both credentials are non-empty, the JVM runs on Windows and
        // the path is a UNC path starting with two backslashes. In every other case connect just
        // checks the path locally.
        if (userName != null && userName.length() > 0 && password != null && password.length() > 0) {
            String osName = System.getProperty("os.name");
            if(osName.toLowerCase().contains("windows")){
                // 支持smb连接
                if (path.startsWith("\\\\")) {
                    try {
                        String formatPath = path.replace("\\", "/");
                        String encodedUrl = "smb:" + formatPath;
                        NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(null, userName, password);
                        SmbFile smbFile = new SmbFile(encodedUrl, auth);
                        boolean exists = smbFile.exists();
                        if (!exists) {
                            throw new RuntimeException("路径不存在：" + path);
                        }
                    } catch (Exception oe) {
                        throw new RuntimeException(oe.getMessage(), oe);
                    }
                    // The share is remounted only when it is not already visible as a local
                    // directory. Any existing mapping is first dropped with "net use <path> /del"
                    // and awaited, so the new mount does not clash with an earlier session.
                    if (!file.exists() || !file.isDirectory()) {
                        try {
                            //先断开
                            String[] disConnCom = new String[]{"net", "use", path, "/del"};
                            Process closeProcess = Runtime.getRuntime().exec(disConnCom);
                            closeProcess.waitFor();

                            String strCom = "net use " + path;
                            List<String> command = new ArrayList<>();
                            command.add("net");
                            command.add("use");
                            command.add(path);
                            // The command runs from the argument list. strCom serves only for the
                            // debug log, and the password is replaced by asterisks before logging.
                            if (userName != null && userName.length() > 0) {
                                strCom += " \"" + password + "\"  /user:\"" + userName;
                                command.add(password);
                                command.add("/user:" + userName);
                            }
                            log.debug("执行共享目录连接命令：" + strCom.replace(password, "******"));
                            Process process = Runtime.getRuntime().exec(command.toArray(new String[0]));
                            InputStream input = process.getInputStream();
                            // The output of net use is decoded as GBK. Standard output is read
                            // first and logged at debug level; the error stream is read, and
                            // logged as an error, only when standard output is empty.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "GBK"));
                            String line = "";
                            StringBuilder content = new StringBuilder();
                            while ((line = reader.readLine()) != null) {
                                content.append(line).append("\n");
                            }
                            input.close();
                            String msg = content.toString();
                            if (msg.length() == 0) {
                                input = process.getErrorStream();
                                reader = new BufferedReader(new InputStreamReader(input, "GBK"));
                                content = new StringBuilder();
                                while ((line = reader.readLine()) != null) {
                                    content.append(line).append("\n");
                                }
                                input.close();
                                msg = content.toString();
                                if (msg.length() > 0) {
                                    log.error(msg);
                                }
                            } else {
                                log.debug(msg);
                            }
                            process.waitFor();
                        } catch (Exception ec) {
                            log.error("连接异常", ec);
                        }
                    }
                }
            }
        }

        // connect never returns false. It returns true when the base path is an existing directory
        // and throws otherwise.
        if (file.exists() && file.isDirectory()) {
            return true;
        } else {
            throw new RuntimeException("路径不存在：" + path);
        }
    }

    /**
     * Nothing is held open, so closing has no effect.
     */
    @Override
    public void close() {

    }

    @Override
    public List<IFileset> listFile(String fullPath, boolean recursion) {
        File file = new File(fullPath);
        // A missing path throws. A path that exists but cannot be listed throws with a different
        // message: this covers a plain file, or an I/O error, where listFiles returns null.
        if (!file.exists()) {
            throw new RuntimeException("路径不存在：" + fullPath);
        } else {
            File[] files = file.listFiles();
            if (files == null) {
                throw new RuntimeException(fullPath + " 文件夹读取失败");
            } else {
                List<IFileset> filesets = new ArrayList<>();
                for (File fileItem : files) {
                    String relativePath = toRelativePath(fileItem.getAbsolutePath());
                    filesets.add(new DirectoryFile(fileItem, relativePath));
                    // With recursion, each subdirectory's entries are added right after it and
                    // were already sorted by the nested call. The sort below then reorders the
                    // whole combined list.
                    if (recursion && fileItem.isDirectory()) {
                        filesets.addAll(listFile(fileItem.getAbsolutePath(), recursion));
                    }
                }
                // Directories come first, then files, and each group is ordered by case-sensitive
                // comparison of full paths. For a directory f1 and a file f2, the second branch
                // computes 0.compareTo(1) = -1, which puts the directory first.
                filesets.sort((f1, f2) -> {
                    if ((f1.getIsDirectory() && f2.getIsDirectory())
                            || (!f1.getIsDirectory() && !f2.getIsDirectory())) {
                        return f1.getFullPath().compareTo(f2.getFullPath());
                    } else {
                        return ((Integer)(f2.getIsDirectory() ? 1 : 0)).compareTo((f1.getIsDirectory() ? 1 : 0));
                    }
                });
                return filesets;
            }
        }
    }

    @Override
    public IFileset getFile(String fullPath) {
        // No existence check is made here. Callers find out whether the path exists through
        // exists() on the returned entry.
        File file = new File(fullPath);
        String relativePath = toRelativePath(fullPath);
        return new DirectoryFile(file, relativePath);
    }

    @Override
    public boolean deleteFile(String fullPath) {
        File file = new File(fullPath);
        // File.delete removes only files and empty directories; for a non-empty directory it
        // returns false.
        return file.delete();
    }

    @Override
    public IFileset createDirectory(String path, String name) {
        File file = new File(path, name);
        // mkdirs also returns false when the directory already exists, so an existing folder
        // yields null rather than an entry.
        boolean success = file.mkdirs();
        if(!success)
            return null;
        // The entry's path is path and name joined by "/", and toRelativePath computes its
        // relative path.
        return getFile(path+"/"+name);
    }

    @Override
    public IFileset upload(String srcFile, String destFile, boolean overwrite) {
        throw new UnsupportedOperationException("暂不支持");
    }

    /**
     * Compares case-insensitively and removes the base path plus one separator character. With
     * base D:\data, D:\data\maps\a.tif gives maps\a.tif. The base itself gives "", and so does a
     * path outside the base.
     */
    private String toRelativePath(String fileFullPath) {
        //转相对目录
        String basicPath = path;
        String relativePath = "";
        if (fileFullPath.toLowerCase().startsWith(basicPath.toLowerCase())) {
            if (fileFullPath.length() == basicPath.length()) {
                return "";
            }
            relativePath = fileFullPath.substring(basicPath.length() + 1);
        }
        return relativePath;
    }
}
