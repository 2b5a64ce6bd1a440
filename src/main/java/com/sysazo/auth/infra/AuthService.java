/*
 * Authenticates a user against Active Directory over LDAP and returns the result as an AdUser.
 * adCall opens a connection, upgrades it with StartTLS, adds simple-bind credentials of the form
 * userId@domain, then searches for the entry whose sAMAccountName equals userId and copies its
 * attributes into a map. Directory errors become user messages by matching sub-codes in the
 * exception text. adLogin reduces that result to a boolean.
 */
package com.sysazo.auth.infra;

import com.sysazo.auth.domain.AdUser;
import com.sysazo.auth.domain.LoginInfo;

import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;

public class AuthService implements AuthServiceInterface{
    public AdUser adCall(String userId, String password){
        LoginInfo input = new LoginInfo(userId, password);
        HashMap<String,Object> resultMap=null;
        // Only the catch block assigns this. A run that finds no entry and throws nothing still
        // returns a failure AdUser, carrying this initial value.
        String message = "";
        LdapContext userCtx = null;
        StartTlsResponse tls = null;
        NamingEnumeration<?> results = null;
        try {
            String ldapSearchBase = "DC=corp,DC=example";
            String ldapUrl = "ldap://corp.example:389";
            String domain = "CORP.EXAMPLE";

            String ldapUsername = input.getUserId();
            String ldapPassword = input.getUserPw();
            //check valid (an empty password would fall back to an anonymous bind)
            if (ldapUsername == null ||  ldapPassword == null || ldapUsername.isEmpty() || ldapPassword.isEmpty()) {
                return new AdUser("ID와 PW를 입력해주세요.");
            }
            Hashtable<String, String> usrEnv = new Hashtable<String, String>();
            usrEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            usrEnv.put(Context.PROVIDER_URL, ldapUrl);
            userCtx = new InitialLdapContext(usrEnv, null);
            //encrypt the connection (StartTLS) before sending credentials
            tls = (StartTlsResponse) userCtx.extendedOperation(new StartTlsRequest());
            tls.negotiate();
            // Changed security properties take effect on the context's next operation. So the
            // search below is what performs the bind, and bad credentials surface there as an
            // exception.
            userCtx.addToEnvironment(Context.SECURITY_AUTHENTICATION, "simple"); //simple authentication
            userCtx.addToEnvironment(Context.SECURITY_CREDENTIALS, ldapPassword);
            userCtx.addToEnvironment(Context.SECURITY_PRINCIPAL, ldapUsername + "@" + domain);
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            //사용자는 sAMAccountName으로 검색 (필터 인자는 JNDI가 이스케이프함)
            String searchFilter = "sAMAccountName={0}";

            //get user results
            results = userCtx.search(ldapSearchBase, searchFilter, new Object[]{ldapUsername}, sc);
            while(results.hasMoreElements()){
                SearchResult sr = (SearchResult) results.next();

                //Read attributes
                Attributes attrs = sr.getAttributes();
                if(attrs != null) {
                    // A fresh map is made per entry, so when several entries match, only the last
                    // one with attributes is returned.
                    resultMap = new HashMap<>();
                    //get all attributes
                    NamingEnumeration<?> ne = attrs.getAll();
                    while (ne.hasMore()) {
                        Attribute attr = (Attribute)ne.next();
                        //get user Data
                        resultMap.put(attr.getID(), attr.get());
                    }
                    ne.close();
                }
            }

        }catch(Exception e){
            // The branches test the exception text for sub-codes in the order listed. The first
            // match wins, and text containing none of them falls back to the connection-failure
            // message.
            String msg = e.getMessage();
            if(msg.indexOf("data 525") > 0){ //user not found
                message ="사용자를 찾을 수 없음.";
            }
            else if(msg.indexOf("data 773") > 0){ //need to change password in next login
                message ="사용자는 암호를 재설정해야합니다.";
            }
            else if(msg.indexOf("data 52e") > 0){ //wrong ID or Password
                message ="ID와 비밀번호가 일치하지 않습니다.확인 후 다시 시도해 주십시오.";
            }
            else if(msg.indexOf("data 533") > 0){ //account disabled
                message ="입력한 ID는 비활성화 상태 입니다.";
            }
            else if(msg.indexOf("data 532") > 0){ //password expired
                message ="암호가 만료되었습니다.";
            }
            else if(msg.indexOf("data 701") > 0){ //account expired
                message ="AD에서 계정이 만료됨";
            }
            else{
                message ="Active Directory에 연결 할 수 없습니다.";
            }
        }finally{
            //release the search results, the TLS session and the connection
            try{ if(results != null) results.close(); }catch(Exception e){}
            try{ if(tls != null) tls.close(); }catch(Exception e){}
            try{ if(userCtx != null) userCtx.close(); }catch(Exception e){}
        }

        if( resultMap != null){
            return new AdUser(resultMap);
        }
        else{
            return new AdUser(message);
        }
    }
    /**
     * Discards the message and attributes, keeping only whether adCall returned the user's entry.
     */
    public boolean adLogin(String userId, String password){
        AdUser result = adCall(userId, password);
        return result.isSuccess();
    }
}
