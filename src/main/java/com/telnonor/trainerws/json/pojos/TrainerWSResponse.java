package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The wrapper of every web-service answer: a null status means success and the payload is in
 * pojo; otherwise status holds the error key and code the server's error code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrainerWSResponse<T> {

    /**
     * Null on success, and only then is pojo the answer. When set, it holds the error key.
     */
    private String status;
    /**
     * Read only with a non-null status. It stays 0 when the answer leaves it out.
     */
    private int code;
    private T pojo;

    public String getStatus() {

        return status;
    }

    public int getCode() {

        return code;
    }

    public T getPojo() {

        return pojo;
    }

    public void setStatus(String status) {

        this.status = status;
    }

    public void setCode(int code) {

        this.code = code;
    }

    public void setPojo(T pojo) {

        this.pojo = pojo;
    }
}
