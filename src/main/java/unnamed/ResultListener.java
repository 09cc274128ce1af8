package unnamed;

import java.util.Vector;

/**
 * Receives the results of {@link RequestQueue} requests.
 */
public interface ResultListener {
    /**
     * A download was loaded.
     * 
     * @param requestId id of the request
     * @param r loaded data
     * @param key key of the download
     * @param kind kind of the download
     */
    public void onDownload(int requestId, Board r, String key, int kind);

    /**
     * A download failed.
     * 
     * @param requestId id of the request
     */
    public void onDownloadFailed(int requestId);

    /**
     * The nickname was received.
     * 
     * @param requestId id of the request
     */
    public void onNickname(int requestId, String nickname);

    /**
     * The nickname request failed.
     * 
     * @param requestId id of the request
     * @param result result code of the request
     */
    public void onNicknameFailed(int requestId, int result);

    /**
     * A search succeeded.
     * 
     * @param requestId id of the request
     * @param key search key
     * @param r server response
     */
    public void onSearch(int requestId, String key, String r);

    /**
     * A search failed.
     * 
     * @param requestId id of the request
     * @param response server response
     * @param result result code of the request
     */
    public void onSearchFailed(int requestId, String response, int result);

    /**
     * A slot check succeeded.
     * 
     * @param requestId id of the request
     * @param slotId checked slot id
     */
    public void onCheckOk(int requestId, int slotId);

    /**
     * A slot check failed.
     * 
     * @param requestId id of the request
     */
    public void onCheckFailed(int requestId);

    /**
     * A detail request succeeded.
     * 
     * @param requestId id of the request
     * @param status result code of the request
     * @param response server response
     */
    public void onDetail(int requestId, int status, String response);

    /**
     * A detail request failed.
     * 
     * @param requestId id of the request
     */
    public void onDetailFailed(int requestId);

    /**
     * A status request succeeded.
     * 
     * @param requestId id of the request
     * @param status result code of the request
     * @param response server response
     */
    public void onStatus(int requestId, int status, String response);

    /**
     * Recommendations were received.
     * 
     * @param requestId id of the request
     * @param segments server result
     */
    public void onRecommend(int requestId, Vector segments);

    /**
     * The recommendation request failed.
     * 
     * @param requestId id of the request
     */
    public void onRecommendFailed(int requestId);
}
