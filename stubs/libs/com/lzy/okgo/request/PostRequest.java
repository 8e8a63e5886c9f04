// Stand-in for okgo's PostRequest: a form POST, multipart when asked or when a file is added.
package com.lzy.okgo.request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {
    private boolean multipart;
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, String> fileNames = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest isMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    public PostRequest params(String key, File file, String fileName) {
        files.put(key, file);
        fileNames.put(key, fileName);
        return this;
    }

    @Override
    protected Request.Builder builder() {
        RequestBody body;
        if (multipart || !files.isEmpty()) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> p : params.entrySet()) b.addFormDataPart(p.getKey(), p.getValue());
            for (Map.Entry<String, File> f : files.entrySet()) {
                // Every file part is sent as application/octet-stream, whatever its name. okgo
                // instead guesses each part's type from the file name.
                b.addFormDataPart(f.getKey(), fileNames.get(f.getKey()),
                        RequestBody.create(MediaType.parse("application/octet-stream"), f.getValue()));
            }
            body = b.build();
        } else {
            FormBody.Builder b = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) b.add(p.getKey(), p.getValue());
            body = b.build();
        }
        return new Request.Builder().url(url).post(body);
    }
}
