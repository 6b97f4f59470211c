/*
 * Fetches license data from the license web API as JSON, both as blocking calls and as tasks on
 * WORKER_B, and checks whether a device may still bind to a license. fetchUserLicenses loads local
 * licenses into ProductCatalog, can link their group ids to the user's tokens, then searches
 * license infos for those tokens. The async methods run the blocking call in a Task's init and
 * hand the result to a callback in complete. One shared object is held in instance.
 */
package app.license2;

import java.util.Collection;

import app.archive.ServiceUrls;
import app.archive.FileOperation;
import app.license.LicenseInfo;
import app.license.ui.LicenseData;
import app.license.ui.ProductCatalog;
import app.util.ElementId;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.Task;
import app.util.TaskExecutor;
import app.util.TextUtils2;
import app.util.ValueProvider;
import k.a.service.ServiceSource;
import k.a.service.TokenUtils;

import shared.onyx.lang.StringTable;
import shared.onyx.web.HttpJsonClient;
import shared.onyx.web.dto.ConnectToUsertokenDto;
import shared.onyx.web.dto.GetLicenseDto;
import shared.onyx.web.dto.LicenseDto;
import shared.onyx.web.dto.WebLicenseInfoDto;
import shared.onyx.web.dto.WebLicenseInfoSearchDto;

/**
 * Client for the license web API. Each HttpJsonClient resolves its URL through a ValueProvider, so
 * the base URL is read from ServiceUrls at request time and not when the object is built.
 */
public class LicenseWebService
{
   private HttpJsonClient<WebLicenseInfoDto> infoService;
   private HttpJsonClient<Integer> connectService;
   private HttpJsonClient<LicenseDto> licenseService;

   /**
    * Built at class load; the constructor only stores URL providers and sends no request.
    */
   public static LicenseWebService instance = new LicenseWebService();

   public static interface LicenseCallback
   {
      public void onResult(Collection<LicenseDto> obj, Exception ex);
   }

   public static interface LicenseInfoCallback
   {
      public void onResult(Collection<WebLicenseInfoDto> obj, Exception ex);
   }

   public LicenseWebService()
   {
      infoService = new HttpJsonClient<WebLicenseInfoDto>(new ValueProvider<String>() {
         public String getValue() {
            return resolveUrl("info");
         }
      }, WebLicenseInfoDto.class);

      connectService = new HttpJsonClient<Integer>(new ValueProvider<String>() {
         public String getValue() {
            return resolveUrl("connect2user");
         }
      }, Integer.class);

      licenseService = new HttpJsonClient<LicenseDto>(new ValueProvider<String>() {
         public String getValue() {
            return resolveUrl("getlicense");
         }
      }, LicenseDto.class);
   }

   /**
    * Joins the license API base URL with a suffix such as "info".
    */
   private static String resolveUrl(String suffix)
   {
      String baseUrl = ServiceUrls.getInstance().buildUrl(ServiceUrls.licenseApi);
      return FileOperation.joinPath(baseUrl, suffix);
   }

   /**
    * Keeps only checksums above zero, e.g. 12, 0 and 7 give [12, 7]; an empty array comes back
    * when decode returns null.
    */
   private long[] collectLicenseIds(NodeCodec codec)
   {
      long[] ids = new long[0];
      ObjectList result;
      long id;

      LicenseInfo[] licenses = codec.decode(null);
      if (licenses == null)
         return ids;

      result = new ObjectList();
      for (LicenseInfo info : licenses)
      {
         id = info.getChecksum();
         if (id > 0)
            result.add(Long.valueOf(id));
      }

      ids = new long[result.size()];
      for (int i = 0; i < ids.length; i++)
         ids[i] = ((Long)result.elementAt(i)).longValue();

      return ids;
   }

   private Collection<WebLicenseInfoDto> fetchUserLicenses(ServiceSource source, NodeCodec codec, boolean isDeIntern)
   throws Exception
   {
      WebLicenseInfoSearchDto searchDto = null;
      Collection<WebLicenseInfoDto> licenseInfoDtos;
      LicenseData licenseData;
      int notAvailableValidLicenses = 0;

      // Returns null when there is no source or no user tokens, and when every license found has a
      // product with an active license.
      if (source == null)
         return null;

      // The catalog is loaded first so findByCode below sees the codec's licenses.
      ProductCatalog.getInstance().loadLicenses(codec);

      searchDto = new WebLicenseInfoSearchDto(TokenUtils.getUserTokens(source));
      if (searchDto.getUserTokens().length <= 0)
         return null;

      // Linking runs before the search, so the search is sent only after the connect call returns.
      if (isDeIntern)
         connectUser(source, codec);

      // find licenses to this user
      licenseInfoDtos = getLicenseInfos(searchDto);

      for (WebLicenseInfoDto infoDto : licenseInfoDtos)
      {
         licenseData = ProductCatalog.getInstance().findByCode(infoDto.getContentId());
         if (licenseData == null)
         {
            Logger2.errorLine("No Product found for contentId: \"" + infoDto.getContentId() + "\"!");
            notAvailableValidLicenses++;
         }
         else if (licenseData.activeLicense() == null)
         {
            notAvailableValidLicenses++;
            Logger2.write("notAvailableValidLicenses: " + notAvailableValidLicenses);
         }
      }

      // The whole collection is returned, not just the unmatched entries; e.g. 3 infos with one
      // unknown content id return all 3.
      return (notAvailableValidLicenses > 0) ? licenseInfoDtos : null;
   }

   /**
    * if user has a valid license groupIds will be connected with
    * the user tokens of its connected devices.
    */
   private void connectUser(ServiceSource source, NodeCodec codec)
   throws Exception
   {
      long[] groupIds = collectLicenseIds(codec);
      ConnectToUsertokenDto cutDto = new ConnectToUsertokenDto(TokenUtils.getUserTokens(source), groupIds);

      // The server is called only when there is at least one group id and at least one token.
      if (cutDto.getGroupIdsShort().length > 0 && cutDto.getUserTokens().length > 0)
         connect2user(cutDto);
   }

   public int connect2user(ConnectToUsertokenDto dto)
   throws Exception
   {
      // The server's long answer is narrowed to int.
      return (int)connectService.fetchLong(dto);
   }

   public Collection<LicenseDto> getLicense(GetLicenseDto dto)
   throws Exception
   {
      return licenseService.fetchList(dto);
   }

   public void getLicenseAsync(final GetLicenseDto dto, final LicenseCallback callback)
   {
      // One-slot array that carries the result from init on the worker to complete, since the
      // anonymous task can only capture final locals.
      final Object[] tmp = new Object[1];

      TaskExecutor.executeOn(new Task() {
         public void init() throws Exception {
            tmp[0] = getLicense(dto);
         }
         public void complete() {
            if (callback != null) {
               // With error null the fetched list goes to the callback; otherwise null and the
               // error cast to Exception.
               if (error == null)
                  callback.onResult((Collection<LicenseDto>)tmp[0], null);
               else
                  callback.onResult(null, (Exception)error);
            }
         }
      }, ElementId.WORKER_B);
   }

   public Collection<WebLicenseInfoDto> getLicenseInfos(WebLicenseInfoSearchDto dto)
   throws Exception
   {
      return infoService.fetchList(dto);
   }

   public void getLicenseInfosAsync(final WebLicenseInfoSearchDto dto, final LicenseInfoCallback callback)
   {
      final Object[] tmp = new Object[1];

      TaskExecutor.executeOn(new Task() {
         public void init() throws Exception {
            tmp[0] = getLicenseInfos(dto);
            // The worker waits one second after the fetch, so the callback comes at least a second
            // after the reply.
            Thread.sleep(1000);
         }
         public void complete() {
            if (callback != null) {
               if (error == null)
                  callback.onResult((Collection<WebLicenseInfoDto>)tmp[0], null);
               else
                  callback.onResult(null, (Exception)error);
            }
         }
      }, ElementId.WORKER_B);
   }

   public void fetchUserLicensesAsync(final ServiceSource source, final NodeCodec codec, final boolean isDeIntern,
      final LicenseInfoCallback callback)
   {
      final Object[] tmp = new Object[1];

      TaskExecutor.executeOn(new Task() {
         public void init() throws Exception {
            tmp[0] = fetchUserLicenses(source, codec, isDeIntern);
         }
         public void complete() {
            // The callback runs only on success with a non-null result; errors and the null cases
            // of fetchUserLicenses produce no call at all.
            if (callback != null && error == null && tmp[0] != null)
               callback.onResult((Collection<WebLicenseInfoDto>)tmp[0], null);
         }
      }, ElementId.WORKER_B);
   }

   public boolean checkDeviceBinding(String deviceId, WebLicenseInfoDto infoDto, StringBuffer sb)
   {
      // device is already bound to this license
      if (deviceId != null && infoDto != null && infoDto.deviceIdHistory != null)
      {
         // Dashes around the id keep a short id from matching inside a longer one, e.g. "-ab-"
         // does not match "-abc-".
         String deviceTxt = "-" + deviceId + "-";
         if (infoDto.deviceIdHistory.contains(deviceTxt))
            return true;
      }

      // number of active devices?
      if (infoDto.getCurBindCount() > infoDto.getMaxBindCount())
      {
         if (sb != null)
            sb.append(TextUtils2.substitute(StringTable.activationLimitMsg, new String[] { String.valueOf(infoDto.getCurBindCount()) }));
         return false;
      }

      // activation end date?
      int nowDay = (int)((System.currentTimeMillis() / 1000 / 3600 / 24));
      // Both values are whole days since the epoch; e.g. a first bind on day 19000 with 30 days
      // gives 19030, which still passes, while day 19031 is expired.
      int endDay = (int)(infoDto.getFirstBindTimeStamp() / 1000 / 3600 / 24 + infoDto.getMaxBindDuration());
      if (nowDay > endDay)
      {
         if (sb != null)
            sb.append(StringTable.activationExpired);
         return false;
      }

      return true;
   }
}
