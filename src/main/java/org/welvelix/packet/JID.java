package org.welvelix.packet;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * <p>Represents an XMPP address (JID). A JID is made up of a node (generally a username), domain
 *       name, and resource. The node and resource are optional; domain name is required.
 *       Note that all parts are case-insensitive and will be made lowercase during parsing.</p>
 *
 * Instances of this class are immutable.
 *
 */
public class JID implements Comparable<JID>, Serializable {

	private static final long serialVersionUID = 8135170608402192877L;
    private String bareJIDStr;
    private String fullJIDStr;
    private final String node;
    private final String domain;
    private final String resource;
    private String jidStr;
    private String etpId;
    private String appId;
    private String strVersion;
    private Device device;
    private float version;
    /**
     * Separator of the parts of a node.
     */
    public static final String SPLIT = ".";
    /**
     * Separator of device and version in a resource.
     */
    public static final String VERSION_SPLIT="-v";
    /**
     * Device type of user.
     *
     */
    public enum Device{
    	/**
    	 * Resources hold the constant name (e.g. "ios"), not the number, and getDevice parses it
    	 * back by name, so renaming a constant breaks existing resource strings.
    	 */
    	android(0), ios(1), web(2), pc(3);
    	private int value ;
    	private Device(int value){
    		this.value = value;
    	}
    	
    	/**
    	 * Get the numeric value of the device.
    	 * @return the numeric value
    	 */
    	public int getValue(){
    		return value;
    	}
    }
  
    /**
     * Cache of minted JID objects, so that most lookups will be fast.
     * Entries are dropped once their JID is no longer referenced elsewhere.
     * <p>
     * The JID cache key is the cannonical String representation of a JID and
     * this is possible since it is immutable.
     *
     */
    private static final Map<String, WeakReference<JID>> cache =
            Collections.synchronizedMap(new WeakHashMap<String, WeakReference<JID>>());

    /**
     * Returns null both when no entry exists and when the JID has already been collected.
     */
    private static JID cached(String key) {
        WeakReference<JID> ref = cache.get(key);
        return ref != null ? ref.get() : null;
    }

    /**
     * Constructor to use a JID string address.
     *
     * @param jid a string representation of a JID.
     * @throws NullPointerException if the string was null or has no domain
     */
    private JID(String jid) {
        // getParts(null) returns three nulls, so a null string ends in the NullPointerException
        // for the null domain.
        this(getParts(jid));
    }

    /**
     * Constructor to use the individual parts of a JID.
     *
     * @param parts an array containing the results of getParts().
     */
    private JID(String[] parts) {
        this(parts[0], parts[1], parts[2]);
    }

    /**
     * Constructor to use with the already prep'd parts of a JID.
     *
     * @param node the local name of the JID (can be null).
     * @param domain the server name of the JID.
     * @param resource the resource of the JID (can be null).
     */
    private JID(String node, String domain, String resource) {
        // The node is validated before lowercasing, while the domain and resource are validated
        // after it. Each part may be at most 1023 UTF-8 bytes.
        if (domain == null) {
            throw new NullPointerException("Domain cannot be null");
        }
        if (node != null) {
            validate(node);
            this.node = node.toLowerCase();
        } else {
            this.node = null;
        }
        this.domain = domain.toLowerCase();
        validate(this.domain);
        if (resource != null) {
            this.resource = resource.toLowerCase();
            validate(this.resource);
        } else {
            this.resource = null;
        }
        this.jidStr = toString(this.node, this.domain, this.resource);
        // The key is the lowercased string built by toString, the same form the newInstance
        // methods look up. This JID holds that string in jidStr, so the weak key lives as long as
        // the JID does.
        cache.put(this.jidStr, new WeakReference<JID>(this));
    }

    private void validate(String s) {
        try {
            // Counts bytes, not chars: 1023 ASCII characters pass, 1024 fail, and multi-byte
            // characters reach the limit sooner.
            if (s != null && s.getBytes("UTF-8").length > 1023) {
                throw new IllegalArgumentException("chars cannot be larger than 1023 bytes (after resourceprepping). Size is " + s.getBytes("UTF-8").length + " bytes. Offending value: '" + s + "'");
            }
        } catch (UnsupportedEncodingException e) {
            //UTF-8 not supported (extremely odd), well that's odd.
        }
    }

    /**
     * Returns a JID object for the given string JID.
     * 
     * @param jidString a string representation of a JID.
     * @return a JID object for the given string JID.
     */
    public static JID newInstance(String jidString) {
        // Cache keys are lowercase, so "Bob@Host/R" finds the entry for "bob@host/r". A null
        // string fails here with a NullPointerException.
        JID j = cached(jidString.toLowerCase());
        if (j != null) {
            return j;
        }
        return new JID(jidString);
    }

    /**
     * Returns the JID object for the node, domain and resource.
     * Assumes that any XMPP stringprep has already been applied
     * @param node Node
     * @param domain Domain
     * @param resource resource
     * @return a JID object for the node, domain and resource.
     */
    public static JID newInstance(String node, String domain, String resource) {
        JID j = cached(toString(node, domain, resource));
        if (j != null) {
            return j;
        }
        return new JID(node, domain, resource);
    }
    
	/**
	 * Returns the JID object for etpId, appId,domain and resource if any. 
	 * Format is like 'username.appId.etpId@domain/resource';
	 * @param username username
	 * @param etpId etpId
	 * @param appId appId
	 * @param domain server name
	 * @param resource resource, nullable.
	 * @return a JID object for etpId, appId, domain and resource.
	 */
	public static JID newInstance(String username, String etpId, String appId,String domain, String resource) {
		if(username == null)
			throw new IllegalArgumentException("username can no be null");
		
		if(etpId == null)
			throw new IllegalArgumentException("etpId can no be null");
		
		if(appId == null)
			throw new IllegalArgumentException("appId can no be null");
		
		// The node puts appId before etpId, although the parameters come in the other order:
		// ("Bob", "E1", "A1") gives "bob.a1.e1".
		String node = (username+SPLIT+appId+SPLIT+etpId).toLowerCase();
		JID j = cached(toString(node, domain, resource));
		if (j != null) {
			return j;
		}
		return new JID(node, domain, resource);
		
	}
    
	/**
	 * @param node node, nullable
	 * @param domain server, 
	 * @param device device type of user,see enum Device for more detail.
	 * @param version version of user.
	 * @return a JID object for given node, domain and device and version.
	 */
	public static JID newInstance(String node, String domain, Device device,float version) {
		// A version of 0 is accepted; only negative versions are rejected.
		if(device == null || version < 0)
			throw new IllegalArgumentException("device or version can no be null");
		
		// The resource is the enum name, "-v" and a one-decimal version: (ios, 2.5f) gives
		// "ios-v2.5".
		String resource = device + VERSION_SPLIT +asStringVersion(version);
		JID j = cached(toString(node, domain, resource));
		
		if (j != null) {
			return j;
		}
		return new JID(node, domain, resource);
	}
	
	/**
	 * Returns the JID object for etpId, appId,domain and resource if any. 
	 * Format is like 'username.appId.etpId@domain/device-vversion';
	 * @param username username
	 * @param etpId etpId
	 * @param appId appId
	 * @param domain server name
	 * @param device device type of user,see enum Device for more detail.
	 * @param version version of user.
	 * @return a JID object for etpId, appId, domain and device and version.
	 */
	public static JID newInstance(String username, String etpId, String appId,String domain, Device device,float version) {
		if(etpId == null)
			throw new IllegalArgumentException("etpId can no be null");
		
		if(appId == null)
			throw new IllegalArgumentException("appId can no be null");
		
		String node = (username+SPLIT+appId+SPLIT+etpId).toLowerCase();
		
		return newInstance(node, domain, device,version);
	}

    /**
     * Returns the bare JID, which is the JID minus the resource. For example,
     * "user@host.com/resource" would be converted to "user@host.com".
     *
     * @return the bare JID.
     */
    public JID asBareJID() {
        if (resource == null) {
            return this;
        }
        // The fields are already lowercase, so the bare string matches the cache key form.
        JID j = cached(toBareJID());
        if (j != null) {
            return j;
        }
        return new JID(node, domain, null);
    }

    /**
     * Returns an array of the parsed JID. Elements in the array will be in
     * the following position:
     * <ul>
     *      <li>0: nodeID</li>
     *      <li>1: domain</li>
     *      <li>2: resource</li>
     * </ul>
     *
     * @param jid The string address to parse
     * @return An array with the jid split into the 3 parts
     */
    private static String[] getParts(String jid) {
        String[] jidArray = new String[3];
        if (jid == null) {
            return jidArray;
        }
        String domain;
        String node = null;
        String resource = null;

        int atIndex = jid.indexOf("@");
        int slashIndex = jid.indexOf("/");

        // A node is taken only when '@' is past index 0; "@host" has no node, and its domain
        // starts after the '@'.
        if (atIndex > 0) {
            node = jid.substring(0, atIndex);
        }
        int domainIndex = atIndex + 1;
        if (domainIndex > jid.length()) {
            throw new IllegalArgumentException("JID with empty domain not valid");
        }
        if (atIndex < 0) {
            if (slashIndex > 0) {
                domain = jid.substring(0, slashIndex);
            } else {
                domain = jid;
            }
        } else {
            if (slashIndex > 0) {
                domain = jid.substring(domainIndex, slashIndex);
            } else {
                domain = jid.substring(domainIndex);
            }
        }

        // The resource is everything after the first '/'. For "bob@host/res" the parts are ["bob",
        // "host", "res"]; for "host" they are [null, "host", null].
        int resourceIndex = slashIndex + 1;
        if (resourceIndex <= jid.length() && slashIndex >= 0) {
            resource = jid.substring(resourceIndex); 
        }
        jidArray[0] = node;
        jidArray[1] = domain;
        jidArray[2] = resource;

        return jidArray;
    }

    /**
     * Returns the node portion of the JID, or <tt>null</tt> if no node is present.
     *
     * @return the node portion of the JID.
     */
    public String getNode() {
        return node;
    }

    /**
     * Returns the domain portion of the JID. Domain will never be null, but may be an
     * empty string.
     *
     * @return the domain portion of the JID.
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Returns the resource portion of the JID, or <tt>null</tt> if no resource is present.
     *
     * @return the resource portion of the JID.
     */
    public String getResource() {
        return resource;
    }

    /**
     * Returns the bare JID string (remove the resource). For example, "user@host.com/resource" would
     * be returned as "user@host.com"
     *
     * @return the bare JID string.
     */
    public String toBareJID() {
        if (bareJIDStr == null) {
            bareJIDStr = node != null ? node + "@" + domain : domain;
        }
        return bareJIDStr;
    }

    /**
     * Returns a full JID, including resource, string. For example, "user@host.com/resource" would
     * be returned as "user@host.com/resource"
     * @return specified full JID
     * @throws IllegalStateException if this JID has no resource.
     */
    public String toFullJID() {
        if (fullJIDStr == null) {
            if (resource == null) {
                // Only a null resource throws. An empty resource still yields a trailing "/",
                // which toString leaves out.
                throw new IllegalStateException("This JID was instantiated without a resource identifier. A full JID representation is not available for: " + toString());
            }
            StringBuilder buf = new StringBuilder();
            if (node != null) {
                buf.append(node).append('@');
            }
            buf.append(domain);
            if (resource != null) {
                buf.append('/').append(resource);
            }
            fullJIDStr = buf.toString();
        }
        
        return fullJIDStr;
    }

    /**
     * Returns the String version of the JID (equal to the full JID.
     *
     * @return the String version of the JID.
     * @see #toFullJID()
     */
    public String toString() {
        // The constructor always sets jidStr; this branch recomputes it and puts it back in the
        // cache only if the field is null.
        if (jidStr == null) {
            jidStr = toString(node, domain, resource);
            cache.put(jidStr, new WeakReference<JID>(this));
        }
        return jidStr;
    }

    private static String toString(String node, String domain, String resource) {
        StringBuilder buf = new StringBuilder();
        // A node or resource that is empty or whitespace-only is left out, and the whole result is
        // lowercased: (" ", "Host", "R") gives "host/r".
        if (node != null && node.trim().length() > 0) {
            buf.append(node).append('@');
        }
        buf.append(domain);
        if (resource != null && resource.trim().length() > 0) {
            buf.append('/').append(resource);
        }

        return buf.toString().toLowerCase();
    }

    public int hashCode() {
        // Uses the same string as equals, so equal JIDs hash alike.
        return toString().hashCode();
    }

    /**
     * Indicates if another object is equal to this JID. The other object
     * must not be null, must be an instance of JID, and the
     * string version of the JID must match.<p>
     *
     * Note: <tt>jid1.equals(jid2)</tt> will equal <tt>jid2.equals(jid1)</tt>
     *
     * @param object the object to compare with this one.
     * @return true if the two objects are equal; otherwise false.
     */
    public boolean equals(final Object object) {
        if (!(object instanceof JID)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        return this.toString().equals(((JID) object).toString());
    }

    /**
     * A null node or resource sorts as "". A null argument throws a NullPointerException.
     */
    public int compareTo(JID jid) {
        // Sort by domain, then by node ID, then by resource
        int value = this.domain.compareTo(jid.domain);
        if (value == 0) {
            value = (this.node != null ? this.node : "").compareTo(jid.node != null ? jid.node : "");
        }
        if (value == 0) {
            value = (this.resource != null ? this.resource : "").compareTo(jid.resource != null ? jid.resource : "");
        }
        return value;
    }

    /**
     * Compares two JID strings for equality.
     * 
     * @param jid1 the first JID to compare.
     * @param jid2 the second JID to compare.
     * @return true if boths JID match.
     * @throws IllegalArgumentException if jid1 is null.
     */
    public static boolean equals(String jid1, String jid2) {
        if (jid1 == null) {
            throw new IllegalArgumentException();
        }
        // Plain case-sensitive string comparison; a null jid2 gives false.
        return jid1.equals(jid2);
    }
    
	/**
	 * Obtain etpId, which is the last part of the node.
	 * @return String,etpId
	 */
	public String getEtpId(){
		// The parsed value is kept in etpId, so later calls skip parsing.
		if(etpId != null)
			return etpId;
		
		String node = getNode();
		if(node == null)
			throw new IllegalArgumentException();
		//filter @domain
		if(node.contains("@"))
			node = node.substring(0,node.indexOf("@"));
		
		// Text after the last '.', or the whole node if it has none: "bob.a1.e1" gives "e1".
		etpId = node.substring(node.lastIndexOf(SPLIT)+1);
		return etpId;
	}
	
	/**
	 * Obtain appId.
	 * @return appId
	 */
	public String getAppId(){
		
		if(appId != null)
			return appId;
		
		String node = getNode();
		if(node == null)
			throw new IllegalArgumentException();
		//filter @domain
		if(node.contains("@"))
			node = node.substring(0,node.indexOf("@"));
		
		// "bob.a1.e1" gives "a1", a one-dot node "a1.e1" gives "a1", "a.b.c.d" gives "b.c", and a
		// node without '.' throws.
		int s = node.indexOf(SPLIT);
		if(s == -1)
			throw new IllegalArgumentException("Illegal node with resource "+node);
		if(s == node.lastIndexOf(SPLIT) && s != 0)
			return (appId = node.substring(0, s));
		
		appId = node.substring(s+1,node.lastIndexOf(SPLIT));
		
		return appId;
		}
	
	
	public Device getDevice(){
		// The parsed value is never stored in device, so every call parses the resource again.
		if(device != null)
			return device;
		
		String resource = getResource();
		if(resource == null)
			throw new IllegalArgumentException();
		
		if(resource.contains("@"))
			resource = newInstance(resource).getResource();
		
		// The text before the first '-' must match a constant name exactly, or valueOf throws
		// IllegalArgumentException: "ios-v2.5" gives ios.
		String as = resource.split("-")[0];
		return Device.valueOf(as);
	}
	public float getVersion(){
		// Only a positive value counts as cached, so a stored 0 is parsed again on every call.
		if(version > 0){
			return version;
		}
		
		String resource = getResource();
		if(resource == null)
			throw new IllegalArgumentException();
		
		if(resource.contains("@"))
			resource = newInstance(resource).getResource();
		
		// "ios-v2.5" splits to "v2.5"; dropping the 'v' leaves "2.5". A resource without '-'
		// throws ArrayIndexOutOfBoundsException before the try block.
		strVersion = resource.split("-")[1];
		strVersion = strVersion.substring(1);//rid off v
		
		try {
			version = Float.parseFloat(strVersion);
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid Resouce Identifier with resource "+resource);
		}
		return version;
	}
	
	private static String asStringVersion(float version){
		// Digits after the first decimal are cut off, not rounded: 2.56f gives "2.5", and 3f gives
		// "3.0".
		String as = String.valueOf(version);
		//keep one decimal digit for internal format.
		return as.substring(0,as.indexOf(".")+2);
	}
}
