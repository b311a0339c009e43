package backend;

/** One uploaded file from a multipart/form-data request: the client's file name (without any path) and the bytes. */
public record Upload(String fileName, byte[] bytes) {
    @Override
    public String toString() {
        return fileName + "(" + bytes.length + "B)";
    }
}
