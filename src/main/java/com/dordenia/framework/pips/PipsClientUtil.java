/*
 * Sends GET, POST, PUT and DELETE requests through one shared pooled client and turns each reply
 * into a PipsResponse. When a call fails in certain ways, it restarts a local helper process and
 * retries. Each public request method runs its do-method either under one shared lock or, when the
 * concurrency flag is set, directly. The do-method builds the request with createHttpMethod,
 * executes it, reads it with parseResponse, and passes any non-200 reply or exception to
 * retryMethod. On each attempt retryMethod may relaunch cyserver.exe, log in again and copy the
 * helper's log aside, then rebuild the request with the current token through
 * createRetryHttpMethod. Every do-method releases its connection and records the elapsed time in a
 * finally block.
 */
package com.dordenia.framework.pips;

import com.dordenia.framework.common.process.ProcessUtils;
import com.dordenia.framework.pips.access.PipsClient;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class PipsClientUtil { 
	
	protected static Logger log = OriLog.getLogger(PipsClientUtil.class);
    
    /**
     * One client serves every request and every retry. When the concurrency flag is set, its
     * connection pool is the only limit on how many requests run at once.
     */
    private static PipsClient httpClient = new PipsClient(); 
    
    /**
     * Gets one timing line per request from each do-method's finally block.
     */
    private static PerformLogger performLogger = new PerformLogger();
    
    /**
     * Starts false, so by default every public request method is serialized on threadLock. Each
     * call reads the flag once, so a change made through concurrency() affects only calls that
     * start afterwards.
     */
    private static AtomicBoolean concurrency = new AtomicBoolean(false);
    
    /**
     * One lock is shared by all six public request methods. In serial mode a GET also waits for a
     * running POST, including any retry loop that POST has entered.
     */
    private static Object threadLock = new Object();
    
    /**
     * A null or empty URL gives null. Otherwise the result is a response, which after failed
     * retries may carry a non-200 code or -3, or be an empty PipsResponse.
     */
    public static PipsResponse get(String url){ 
    	PipsResponse response = null;
    	
    	if(!concurrency.get()){
        	
    		synchronized(threadLock){
	    		response = doGet(url);
    		}
    		
    	}else{
    		response = doGet(url);
    	}
    	
    	return response;
    } 
    
    private static  PipsResponse doGet(String url){  
        if(url==null||url.isEmpty()){  
            return null;  
        }
        long start = System.currentTimeMillis();
        
        log.debug("execute getmethod ===》" + url);
        
        GetMethod getMethod = null;
        
        try{  
            // The cast holds because METHOD_GET always makes createHttpMethod return a GetMethod.
            getMethod = (GetMethod)createHttpMethod(url, PipsConstants.METHOD_GET, null);   
           
            httpClient.executeMethod(getMethod); 
            PipsResponse response = parseResponse(getMethod);
            // Any status other than 200, including other 2xx codes, goes to retryMethod. For
            // example, 503 with text Service Unavailable gives "503 Service Unavailable".
            // retryMethod does not retry that text, so it hands back this raw response.
            if(response.getReturnCode()!=200){
            	String errorMsg = response.getReturnCode() + " " + response.getReturnMsg();
            	log.error("get meet "+ errorMsg + " error");
            	return retryMethod(url, errorMsg, PipsConstants.METHOD_GET,null,response);
            }
            return response;
        }catch(Exception ex){
        	String exMsg = OriLog.logStack(ex);
            log.error(exMsg); 
            
            // A null raw response means a non-retryable exception yields a new empty PipsResponse
            // rather than null.
            return retryMethod(url,exMsg, PipsConstants.METHOD_GET,null,null);
        }finally{  
            if(getMethod!=null){  
            	// This returns the connection to the client's limited pool; without it, later
            	// requests could find no free connection. The response stays readable because
            	// parseResponse has already buffered the body.
            	getMethod.releaseConnection();  
            	getMethod = null;
            }  
            long end = System.currentTimeMillis();
            // The recorded time also covers any retry loop, since retryMethod runs inside the try.
            performLogger.record("execute getmethod ===》 " + (end - start) + " ms" + " , " + url );
        }  
    } 
    
 
    /**
     * Same flow as get, but the request has no read timeout, so a slow, large download is not cut
     * off by the client-wide default.
     */
    public static PipsResponse getBigBinary(String url){ 
    	
    	PipsResponse response = null;
    	
    	if(!concurrency.get()){
    		synchronized(threadLock){
	    		response =  doGetBigBinary(url);
    		}
    		
    	}else{
    		response = doGetBigBinary(url);
    	}
    	
    	return response;	 
    } 
        
    private static PipsResponse doGetBigBinary(String url){
    	if(url==null || url.isEmpty()){
    		return null;
    	}
    	long start = System.currentTimeMillis();
    	log.debug("execute getBigBinary ===》" + url);
    	
    	GetMethod getMethod = null;
    	
    	try{
    		
    		getMethod = (GetMethod)createHttpMethod(url, PipsConstants.METHOD_GET_BIGBIN,null);
    		
    		httpClient.executeMethod(getMethod); 
    		
    		PipsResponse response = parseResponse(getMethod);
    		
    		if(response.getReturnCode()!=200){
    			String errorMsg = response.getReturnCode() + " " + response.getReturnMsg();
    			log.error("getbigbinary meet "+ errorMsg + " error");
    			return retryMethod(url, errorMsg, PipsConstants.METHOD_GET_BIGBIN,null,response);
    		}
    		return response;
        }catch(Exception ex){
        	String exMsg = OriLog.logStack(ex);
            log.error(exMsg);
            return retryMethod(url,exMsg, PipsConstants.METHOD_GET_BIGBIN,null,null);
        }finally{
            if(getMethod!=null){  
                getMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, null);
            	getMethod.releaseConnection();  
            	getMethod = null;
            }  
            long end = System.currentTimeMillis();
            performLogger.record("execute getBigBinary ===》 " + (end - start) + " ms" + " , " + url );
        }
    }
    
    /**
     * Sends parts as a multipart body. Each StringPart in the caller's array has its charset set
     * to UTF-8 in place.
     */
    public static PipsResponse post(String url, Part[] parts){  
    	PipsResponse response = null;
    	
    	if(!concurrency.get()){
    		synchronized(threadLock){
	    		response = doPost(url,parts);
    		}
    		
    	}else{
    		response = doPost(url,parts);
    	}
    	
    	return response;
    }
    
    private static PipsResponse doPost(String url, Part[] parts) {
        if(url==null||url.isEmpty()){  
            return null;  
        }
        long start = System.currentTimeMillis();
        log.debug("execute postmethod ===》" + url);
        PostMethod postMethod = null;
        try{
            postMethod = (PostMethod)createHttpMethod(url, PipsConstants.METHOD_POST,parts);
            
            httpClient.executeMethod(postMethod); 
             
            PipsResponse response = parseResponse(postMethod);
            if(response.getReturnCode()!=200){
            	String errorMsg = response.getReturnCode() + " " + response.getReturnMsg();
            	log.error("post meet "+ errorMsg + " error");
            	// The same parts array goes to retryMethod so a retry can rebuild the body with a
            	// refreshed token part.
            	return retryMethod(url, errorMsg, PipsConstants.METHOD_POST,parts,response);
            }
            return response;
        }catch(Exception ex){
        	String exMsg = OriLog.logStack(ex);
            log.error(exMsg);
            return retryMethod(url,exMsg, PipsConstants.METHOD_POST,parts,null);
        }finally{  
            if(postMethod!=null){  
            	postMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, null);
            	postMethod.releaseConnection();  
            	postMethod = null;
            }  
            long end = System.currentTimeMillis();
            performLogger.record("execute postmethod ===》 " + (end - start) + " ms" + " , " + url );
        }  
    }
    
    
    /**
     * Same as post except that the request has no read timeout.
     */
    public static PipsResponse postBigBinary(String url, Part[] parts){  
    	
    	PipsResponse response = null;
    	
    	if(!concurrency.get()){
    		synchronized(threadLock){
	    		response = doPostBigBinary(url,parts);
    		}
    			
    	}else{
    		response = doPostBigBinary(url,parts);
    	}
    	
    	return response;
    }
    
    /**
     * Public, so calling it directly skips the lock that postBigBinary applies in serial mode.
     */
    public static PipsResponse doPostBigBinary(String url, Part[] parts) {
        if(url==null||url.isEmpty()){  
            return null;  
        }
        long start = System.currentTimeMillis();
        log.debug("execute postBigBinary ===》" + url);
        PostMethod postMethod = null;
        try{
            postMethod = (PostMethod)createHttpMethod(url, PipsConstants.METHOD_POST_BIGBIN,parts);
            
            httpClient.executeMethod(postMethod); 
             
            PipsResponse response = parseResponse(postMethod);
            
            if(response.getReturnCode()!=200){
            	String errorMsg = response.getReturnCode() + " " + response.getReturnMsg();
            	log.error("postbigbinary meet "+ errorMsg + " error");
            	return retryMethod(url, errorMsg, PipsConstants.METHOD_POST_BIGBIN,parts,response);
            }
            return response;
        }catch(Exception ex){
        	String exMsg = OriLog.logStack(ex);
            log.error(exMsg);
            return retryMethod(url,exMsg, PipsConstants.METHOD_POST_BIGBIN,parts,null);
        }finally{  
            if(postMethod!=null){  
            	postMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, null);
            	postMethod.releaseConnection();  
            	postMethod = null;
            }  
            long end = System.currentTimeMillis();
            performLogger.record("execute postBigBinary ===》 " + (end - start) + " ms" + " , " + url );
        }  
    }
    
    /**
     * put request
     * 
     * @param url
     * @param parts
     * @return output
     */
    public static PipsResponse put(String url,Part[] parts){
    	PipsResponse response = null;
    	
    	if(!concurrency.get()){
    		synchronized(threadLock){
	    		response = doPut(url,parts);
    		}
    			
    	}else{
    		response = doPut(url,parts);
    	}
    	
    	return response;
    }
    
    /**
     * Public like doPostBigBinary, so direct calls bypass the serialization in put.
     */
    public static PipsResponse doPut(String url,Part[] parts){
    	if (url == null || url.isEmpty()) {
    		return null;
    	}
    	long start = System.currentTimeMillis();
    	log.debug("execute putmethod ===》" + url);
    	PutMethod putMethod = null;
    	try{
    		putMethod=(PutMethod)createHttpMethod(url, PipsConstants.METHOD_PUT,parts);
    		httpClient.executeMethod(putMethod); 
    		PipsResponse response = parseResponse(putMethod);
    		
    		// As in the other do-methods, any code except 200, including the -3 that parseResponse
    		// sets on a read failure, enters retryMethod.
    		if(response.getReturnCode()!=200){
    			String errorMsg = response.getReturnCode() + " " +response.getReturnMsg();
    			log.error("put meet "+ errorMsg + " error");
    			return retryMethod(url, errorMsg, PipsConstants.METHOD_PUT,parts,response);
    		}
    		
    		return response;
    	}catch(Exception ex){
    		String exMsg = OriLog.logStack(ex);
    		log.error(exMsg);
    		return retryMethod(url,exMsg, PipsConstants.METHOD_PUT,parts,null);
    	}finally{
    		if(putMethod!=null){  
    			putMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, null);
    			putMethod.releaseConnection();  
    			putMethod = null;
    		}
    		
    		long end = System.currentTimeMillis();
            performLogger.record("execute putmethod ===》 " + (end - start) + " ms" + " , " + url );
    	}
    }
    
    public static PipsResponse delete(String url){
    	PipsResponse response = null;
    	
    	if(!concurrency.get()){
    		synchronized(threadLock){
	    		response = doDelete(url);
    		}
    			
    	}else{
    		response = doDelete(url);
    	}
    	
    	return response;
    }
    
    /**
     * Public, so direct calls bypass the lock taken in delete.
     */
    public static PipsResponse doDelete(String url){
    	if(url==null||url.isEmpty()){  
    		return null;  
    	}
    		
    	long start = System.currentTimeMillis();
    	log.debug("execute deletemethod ===》" + url);
    	DeleteMethod deleteMethod = null;
    	try{
    		deleteMethod = (DeleteMethod)createHttpMethod(url, PipsConstants.METHOD_DELETE,null);
    		
    		httpClient.executeMethod(deleteMethod); 
    		
    		PipsResponse response = parseResponse(deleteMethod);
    		
    		if(response.getReturnCode()!=200){
    			String errorMsg = response.getReturnCode() + " " + response.getReturnMsg();
    			log.error("delete meet "+ errorMsg + " error");
    			return retryMethod(url, errorMsg, PipsConstants.METHOD_DELETE,null,response);
    		}
    		
    		return response;
    	}catch(Exception ex){
    		String exMsg = OriLog.logStack(ex);
			log.error(exMsg);
			return retryMethod(url,exMsg, PipsConstants.METHOD_DELETE,null,null);
    	}finally{
    		if(deleteMethod!=null){
    			deleteMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, null);
    			deleteMethod.releaseConnection();
    			deleteMethod = null;
    		}
    		long end = System.currentTimeMillis();
            performLogger.record("execute deletemethod ===》 " + (end - start) + " ms" + " , " + url );
    	}
    }
    
    /**
     * create Http Method
     * 
     * @param url
     * @param methodType
     * @param parts
     * @return method
     */
    
    private static HttpMethod createHttpMethod(String url,int methodType,Part[] parts){  
    	
        if(methodType==PipsConstants.METHOD_GET || methodType==PipsConstants.METHOD_GET_BIGBIN){  
            GetMethod getMethod=new GetMethod(url);  
            // Each request gets DefaultHttpMethodRetryHandler(5, true). HttpClient itself repeats
            // the request up to 5 times on recoverable I/O errors, even after the request was
            // sent, before the exception reaches the do-method and retryMethod.
            DefaultHttpMethodRetryHandler retryHandler =  
                new DefaultHttpMethodRetryHandler(5, true);
            
            getMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, retryHandler);
            if(methodType == PipsConstants.METHOD_GET_BIGBIN){
            	// NO_TIMEOUT is 0, which HttpClient treats as no read timeout. It overrides the
            	// client-wide socket timeout for this method only.
            	getMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, PipsConstants.NO_TIMEOUT);
            }
            return getMethod;  
        }else if(methodType==PipsConstants.METHOD_POST || methodType==PipsConstants.METHOD_POST_BIGBIN){  
            PostMethod postMethod=new PostMethod(url);  
             
            DefaultHttpMethodRetryHandler retryHandler =  
                new DefaultHttpMethodRetryHandler(5, true);  
            
            postMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, retryHandler);  
            
            postMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
            
            // With a null or empty parts array the POST is sent without a body.
            if(parts!=null && parts.length>0){ 
            	for(int i= 0; i< parts.length; i++){
            		// Only StringParts get a charset. The objects in the caller's array are
            		// changed, and writing them back into the same slot leaves the array as it
            		// was.
            		if(parts[i] instanceof StringPart){
            			StringPart stringPart = (StringPart)parts[i];
		  			  	stringPart.setCharSet("UTF-8");
		  			  	parts[i] = stringPart;
		  		  }
            	}
                // The entity takes the method's params, so the content charset is set before this
                // line.
                postMethod.setRequestEntity(new MultipartRequestEntity(parts,postMethod.getParams())); 
            }  
            
            if(methodType == PipsConstants.METHOD_POST_BIGBIN){
            	postMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, PipsConstants.NO_TIMEOUT);
            }
            return postMethod;
        }else if(methodType==PipsConstants.METHOD_PUT){
        	// PUT has no big-binary variant, so it keeps the client's default read timeout.
        	PutMethod putMethod = new PutMethod(url);
        	
        	DefaultHttpMethodRetryHandler retryHandler =  
                new DefaultHttpMethodRetryHandler(5, true);  
        	
        	putMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, retryHandler);
        	
        	putMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
        	
        	if(parts!=null&&parts.length>0){
        		for(int i = 0; i<parts.length; i++){
        			if(parts[i] instanceof StringPart){
        				StringPart stringPart = (StringPart)parts[i];
        				stringPart.setCharSet("UTF-8");
        				parts[i] = stringPart;
        			}
        		}
        		putMethod.setRequestEntity(new MultipartRequestEntity(parts, putMethod.getParams()));
        	}
        	
        	return putMethod;
        }else if(methodType==PipsConstants.METHOD_DELETE){
        	// DELETE ignores parts and sends no body.
        	DeleteMethod deleteMethod = new DeleteMethod(url);
        	
        	DefaultHttpMethodRetryHandler retryHandler = new DefaultHttpMethodRetryHandler(5,true);
        	
        	deleteMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, retryHandler);
        	
        	return deleteMethod;
        }else{
        	return null;
        }
    } 
    
    /**
     * Synchronized on the class, separately from threadLock, so even in concurrent mode only one
     * thread at a time runs the restart-and-retry loop; others wait for it to finish.
     */
    private static synchronized PipsResponse retryMethod(String url,String exMsg,int methodType,Part[] parts, PipsResponse rawResponse){
    	
    	// Stays the result for a non-retryable failure that has no raw response.
    	PipsResponse response = new PipsResponse();
    	
    	// only retry when the local server was unreachable or timed out
    	if(exMsg.contains("Connection refused: connect")
    		|| exMsg.contains("Read timed out")
    		|| exMsg.startsWith("265")){
    		
    		// A status reply arrives as "code text", so a 265 status matches through startsWith.
    		// Any other non-200 status falls to the else branch and returns the raw response.
    		int count = 0;
    		
    		HttpMethod method = null;
    		
    		// At most ten attempts, each sleeping at least one second, so a lasting failure holds
    		// the class lock for over ten seconds.
    		while(count < 10 ){
    			
    			count++;
    			
    			// Read before any relogin. If the login below issues a new token, old and new
    			// differ and createRetryHttpMethod swaps one for the other.
    			String oldToken = UserManageService.getInstance().getToken();
    			
    			// restart the local server and log in again to get a fresh token
    			if(!ProcessUtils.isRunning("cyserver.exe") ){
    				log.error("cyserver.exe is not running");
    				// The relative path pips\cyserver.exe resolves against the working directory,
    				// the same base that copyErrorLog uses for pips\log.
    				ProcessUtils.executeCommand("start /min /b pips\\cyserver.exe", true);
    				// Credentials come from the DordeniaSystem properties username and password,
    				// cast to String.
    				UserManageService.getInstance().login((String)DordeniaSystem.getInstance().getProperty("username"), (String)DordeniaSystem.getInstance().getProperty("password"));
    			}
    			String nowToken;
    			try{
    				nowToken = UserManageService.getInstance().getToken();
    				// The one-second pause runs on every attempt, whether or not the process was
    				// just restarted.
    				Thread.sleep(1000L);
    				
    				// A copy of the helper's log is taken before each attempt.
    				copyErrorLog(); 
                    
    				method = createRetryHttpMethod(url, exMsg, methodType, parts,oldToken,nowToken);
    				
    				httpClient.executeMethod(method);
    				
    				response = parseResponse(method);
    				// Returns on the first 200. The finally block still releases the connection
    				// before the method exits.
    				if(response.getReturnCode()==200){
    					log.info("retry "+count + " times,success");
    					return response;
    				}else{
    					log.info(response.getReturnCode()+" retry "+count + " times,failed,"+response.getReturnMsg());
    				}
    				
    			}catch(Exception e){
    				log.error(OriLog.logStack(e));
    				log.info("retry "+count + " times,failed");
    				// Marks the attempt failed with -3. After ten tries, the returned response is
    				// whatever the last attempt produced: a parsed non-200 reply or this -3
    				// result.
    				response.setReturnCode(-3);
    				response.setReturnMsg(e.getMessage());
    			}finally{  
    	            if(method!=null){  
    	            	method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, null);
    	            	method.releaseConnection();  
    	            	// Reset to null so the next iteration's finally does not release the same
    	            	// method twice if building a new one fails.
    	            	method = null;
    	            }  
    	        }  
    			
    			
    			
    		}
    		
    		
    		
    	}else{
    		// Non-retryable failure: returns the server's own reply when one exists, otherwise the
    		// empty response created above.
    		if(rawResponse != null){
    			response = rawResponse;
    		}
    	}
    	
    	return response;
    }
    
    /**
     * Builds the same request as createHttpMethod, but carries the current token: in the URL for
     * GET and DELETE, and in a part named token for POST and PUT.
     */
    private static HttpMethod createRetryHttpMethod(String url,String exMsg,int methodType,Part[] parts,String oldToken,String nowToken){
    	HttpMethod method;
    	
        DefaultHttpMethodRetryHandler retryHandler = new DefaultHttpMethodRetryHandler(5, true);
    	
        // get method
    	if(methodType == PipsConstants.METHOD_GET || methodType == PipsConstants.METHOD_GET_BIGBIN){
            if(!oldToken.equals(nowToken)){
            	// String.replace swaps every occurrence of the old token. For example, a URL
            	// ending token=abc, with old abc and new xyz, becomes one ending token=xyz.
            	url = url.replace(oldToken, nowToken);
            }
            
            GetMethod getMethod = new GetMethod(url);
            getMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, retryHandler);  
            if(methodType == PipsConstants.METHOD_GET_BIGBIN){
            	getMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, PipsConstants.NO_TIMEOUT);
            }
            method = getMethod;
            
    	// post method
    	}else if(methodType == PipsConstants.METHOD_POST || methodType == PipsConstants.METHOD_POST_BIGBIN){
    		// The POST and PUT URLs are kept as they are; only a token part is updated.
    		PostMethod postMethod = new PostMethod(url);
    		postMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, retryHandler);      
    		postMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
            
    		if(parts!=null && parts.length>0){  
    			// Copies into a new array, so the caller's array keeps its original parts while
    			// the retry gets the refreshed one.
    			Part[] newParts = new Part[parts.length]; 
    			for(int i= 0; i< parts.length; i++){
    				if(parts[i] instanceof StringPart){
    					StringPart stringPart = (StringPart)parts[i];
    					// The name must equal token exactly, case included. The replacement part
    					// is built with nowToken even when the two tokens are equal.
    					if(stringPart.getName().equals("token")){
    						stringPart = new StringPart("token",nowToken);
    					}
    					// Parts that are not replaced are the caller's own objects, so setting the
    					// charset changes them in place.
    					stringPart.setCharSet("UTF-8");
    					newParts[i] = stringPart;
    				}else{
    					newParts[i] = parts[i];
    				}
    			}
    			postMethod.setRequestEntity(new MultipartRequestEntity(newParts,postMethod.getParams()));  
    		}  
    		
    		if(methodType==PipsConstants.METHOD_POST_BIGBIN){
    			postMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, PipsConstants.NO_TIMEOUT);
    		}
    		
    		method = postMethod;
    		
    		
    	// put method
    	}else if(methodType == PipsConstants.METHOD_PUT){
    		PutMethod putMethod = new PutMethod(url);
    		putMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, retryHandler);
    		putMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
    		if(parts!=null&&parts.length>0){
    			// Same token swap as the POST branch, into a fresh array.
    			Part[] newParts = new Part[parts.length];
    			
    			for(int i= 0; i< parts.length; i++){
    				if(parts[i] instanceof StringPart){
    					StringPart stringPart = (StringPart)parts[i];
    					if(stringPart.getName().equals("token")){
    						stringPart = new StringPart("token",nowToken);
    					}
    					stringPart.setCharSet("UTF-8");
    					newParts[i] = stringPart;
    				}else{
    					newParts[i] = parts[i];
    				}
    			}
    			
        		putMethod.setRequestEntity(new MultipartRequestEntity(newParts, putMethod.getParams()));
        	}
    		
    		method = putMethod;
    		
    	// delete method
    	}else if(methodType == PipsConstants.METHOD_DELETE){
            if(!oldToken.equals(nowToken)){
            	// Same URL token swap as for GET.
            	url = url.replace(oldToken, nowToken);
            }
            
            DeleteMethod deleteMethod = new DeleteMethod(url);
            deleteMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,retryHandler);
            
            method = deleteMethod;
    	}else{
    		method = null;
    	}
    	return method;
    }
    
    /**
     * Reading the body as a string first buffers it. getResponseBody and getResponseBodyAsStream
     * then serve that in-memory copy, which stays readable after releaseConnection. If a read
     * throws, fields already set are kept, the rest stay unset and the return code is -3.
     */
    private static PipsResponse parseResponse(HttpMethod httpMethod){
        // A null method gives null. Every other path returns a response object, even when reading
        // fails.
        if(httpMethod==null){
            log.error("httpMethod is null");
            return null;
        }  
        
        PipsResponse response = new PipsResponse(); 
        
        try{
            response.setReturnCode(httpMethod.getStatusCode());  
            response.setReturnMsg(httpMethod.getStatusText());  
            // The body is held in memory both as a decoded string and as bytes, so a large reply
            // takes roughly double its size.
            response.setBody(httpMethod.getResponseBodyAsString());  
            response.setBodyAsBytes(httpMethod.getResponseBody());
            response.setHeaders(httpMethod.getResponseHeaders());
            
            response.setInputstream(httpMethod.getResponseBodyAsStream());
            
        }catch(Exception ex){
        	log.error(OriLog.logStack(ex));
        	response.setReturnCode(-3);
        }  
        return response;  
    }
    
    /**
     * Any failure here is only logged, so a missing or locked log never stops the retry loop.
     */
    private static void copyErrorLog(){
    	
	            try{
	            	
	            	// Relative to the working directory, like the helper's launch path in
	            	// retryMethod.
	            	File pipsDir = new File("pips\\log");
	            	
	            	if(pipsDir.exists()){
	            		
	            		File[] pipsLogFiles = pipsDir.listFiles();
	            		
	            		for(int i = 0; i < pipsLogFiles.length; i++){
	            			File pipsLog = pipsLogFiles[i];
	            			
	            			if(pipsLog.getName().equals("dordeniaServer.log")){
					             
				               Date now = new Date();
				               String nowStr = OriDate.formatDate(now, "yyyyMMddHHmmss");
				               // Dropping the last character of the 14-digit stamp leaves 13
				               // digits. Copies made within the same ten-second span therefore
				               // share a name, and the later copy replaces the earlier one.
				               nowStr = nowStr.substring(0, (nowStr.length()-1));
				               
				               File destFile = new File("logs\\cydowServer"+nowStr+".log");
				               
				               if(destFile.exists()){
				            	   destFile.delete();
				               }
				               
				               FileUtils.copyFile(pipsLog, destFile);
				               
				               // Only the first file with that exact name is copied.
				               break;
	            			}
	            		}
	            	}
	            }catch(Exception ex){
	            	log.error(OriLog.logStack(ex));
	            }
    }
    
    /**
     * Returns the live flag itself, so callers can switch modes. AtomicBoolean makes the change
     * visible to other threads.
     */
    public static AtomicBoolean concurrency(){
    	return concurrency;
    }
}
