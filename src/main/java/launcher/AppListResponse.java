/*
 * Carries the parsed list of application entries along with an error number set when it is built.
 */
package launcher;

import java.util.List;

public class AppListResponse extends BaseResponse{

    public List<AppEntry> items;
    public AppListResponse(int errno) {
        this.errno = errno;
    }
   

}
