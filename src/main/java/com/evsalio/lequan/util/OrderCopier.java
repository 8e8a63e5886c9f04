/*
 * Deep-copies an object by serializing it into an in-memory byte array and reading it straight
 * back. The copy is rebuilt from the bytes rather than sharing the original's field objects.
 */
package com.evsalio.lequan.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class OrderCopier {
    /**
     * 深复制一个对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T orig) throws RuntimeException {
        T obj = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        try {
            // 序列化
            oos = new ObjectOutputStream(bos);
            // orig and everything it references must be Serializable. Otherwise writeObject
            // throws, and the caller receives the failure wrapped in a RuntimeException.
            oos.writeObject(orig);
            oos.flush();
            ByteArrayInputStream bas = new ByteArrayInputStream(bos.toByteArray());
            ois = new ObjectInputStream(bas);
            // 返回生成的新对象
            obj = (T) ois.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Both streams are closed whether the copy succeeded or failed; the byte-array streams
            // hold no outside resources.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return obj;
    }
}
