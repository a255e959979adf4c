/*
 * Parses an XML response into fields on a fresh copy of this object. parse copies the receiver,
 * parse2 wraps the string in a stream, and parseStream scans for the protocol root element and
 * hands it to parseResponse. parseResponse reads the root's return code, message and server time,
 * then dispatches each child element by name. Transaction list elements go through
 * parseTransactions, which builds Transaction and TransactionItem objects, while account balance
 * and face attributes are stored directly. Element and attribute names come from XStrings through
 * the XMLHttpResponse constants, and XML or I/O failures surface as DPAPPSFrameworkException.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.dp4mobile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.network.DPNetworkRequest;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPKeyValueParser;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPNetworkParser;
import sdk.digipass.vasco.com.dpappsframework.core.utils.TextUtils;

/**
 * Acts both as the protocol parser and as the result holder. The instance on which parse is called
 * stays as a template, and each parse produces and fills a new copy.
 */
public class DP4MobileParser implements DPNetworkParser, DPKeyValueParser {

	/**
	 * Element and attribute names the parser matches against, each resolved once from XStrings
	 * when the interface is initialised. They are compared with equals or equalsIgnoreCase.
	 */
	public interface XMLHttpResponse {
		public static final String RETURN_CODE = XStrings.getRetCodeKey();
		public static final String MESSAGE = XStrings.getMessageKey();
		public static final String SERVER_TIME = XStrings.getServerTimeField();
		public static final String CONFIRMATION_CODE = XStrings.getConfirmationCodeKey();
		public static final String XFAD = XStrings.getXfadKey();
		public static final String XERC = XStrings.getXercKey();
		public static final String CHALLENGE = XStrings.getChallengeKey();

		public static final String USER_ID = XStrings.getUserIdKey();
		public static final String SERVER_PUBLIC_KEY = XStrings.getServerPublicKeyKey();
		public static final String NONCE = XStrings.getNoncesKey();
		public static final String INITIAL_VECTOR = XStrings.getInitialVectorKey();

		public static final String TRANSACTION_IDENTIFIER = XStrings.getIdentifierField();
		public static final String TRANSACTION_NAME = XStrings.getNameKey();
		public static final String TRANSACTION_PROTECTION_TYPE = XStrings.getProtectionTypeField();
		public static final String TRANSACTION_PROCESSING_DATE = XStrings.getProcessingDateKey();
		public static final String TRANSACTION_RISKSTATUS = XStrings.getRiskStatusKey();
		public static final String TRANSACTION_STATUS = XStrings.getStatusKey();

		public static final String ITEM_VALUE = XStrings.getValueKey();
		public static final String ITEM_DTF_INDEX = XStrings.getDtfIndexKey();
		public static final String ITEM_HIDDEN = XStrings.getHiddenKey();
		public static final String ITEM_ALIGN = XStrings.getAlignKey();
		public static final String ITEM_BOLD = XStrings.getBoldKey();
		public static final String ITEM_ITALIC = XStrings.getItalicKey();
		public static final String IVR_ENABLED = XStrings.getEnabledKey();
		public static final String IVR_PAUSE = XStrings.getPauseKey();
		public static final String IVR_POSTD = XStrings.getPostdKey();

		public static final String ENCRYPTED_LICENSE_ACTIVATION_MESSAGE = XStrings.getEncryptedLicenseActivationMessageField();
		public static final String LICENSE_ACTIVATION_MESSAGE_IV = XStrings.getLicenseActivationMessageIvKey();
		public static final String ENCRYPTED_SERVER_PUBLIC_KEY = XStrings.getEncryptedServerPublicKeyKey();
		public static final String ENCRYPTED_NONCES = XStrings.getEncryptedNoncesKey();
		public static final String GENERATE_SESSION_KEY_IV = XStrings.getGenerateSessionKeyIvKey();
		public static final String INSTANCE_ACTIVATION_MESSAGE = XStrings.getInstanceActivationMessageField();
		public static final String INSTANCE_ACTIVATION_MESSAGES = XStrings.getInstanceActivationMessagesKey();

		public static final String DP4MOBILE = XStrings.getDp4MobileKey();
		public static final String ACTIVATION = XStrings.getActivationKey();
		public static final String IVR_PARAMETERS = XStrings.getIvrParametersKey();

		public static final String PENDING_TRANSACTIONS_LIST = XStrings.getPendingTransactionsKey();
		public static final String CLIENTCREATED_PENDING_TRANSACTIONS_LIST = XStrings.getClientCreatedPendingTransactionsKey();
		public static final String PAST_TRANSACTIONS_LIST = XStrings.getPastTransactionsKey();
		public static final String ACCOUNT_BALANCE = XStrings.getAccountBalanceKey();
		public static final String ACCOUNT_BALANCE_VALUE = XStrings.getBalanceValueKey();
		public static final String ACCOUNT_BALANCE_CURRENCY_UNIT = XStrings.getCurrencyUnitKey();
		public static final String TRANSACTION = XStrings.getTransactionKey();

		public static final String LICENSE_ACTIVATION = XStrings.getLicenseActivationKey();
		public static final String INSTANCE_ACTIVATION = XStrings.getInstanceActivationKey();
		public static final String INSTANCE_ACTIVATIONS = XStrings.getInstanceActivationsKey();

		// Face Recognition
		public static final String FACE_ENROLLMENT = XStrings.getFaceEnrollmentKey();
		public static final String FACE_RECOGNITION = XStrings.getFaceRecognitionKey();
		public static final String FACE_SAMPLES_QUALITY = XStrings.getFaceSamplesQualityKey();
		public static final String FACE_MODEL_ID = XStrings.getFaceModelIdKey();
		public static final String FACE_MODEL = XStrings.getFaceModelKey();
		public static final String FACE_HAS_AUTHENTICATED = XStrings.getFaceAuthenticatedKey();
		public static final String FACE_SCORE = XStrings.getFaceScoreKey();
		public static final String FACE_SAMPLES_QUALITY_SIMILARITY = XStrings.getFaceSamplesQualitySimilarityKey();
		public static final String FACE_ANTISPOOFING_MODE = XStrings.getFaceAntispoofingModeKey();
		public static final String FACE_ANTISPOOFING_RESULT = XStrings.getFaceAntispoofingResultKey();
		
	}

	/**
	 * Attributes of the root response element. retCode starts at 0 and message at null until a
	 * response sets them.
	 */
	private int retCode;
	private String message;
	private String serverTime;

	/**
	 * Values taken from the license activation element, kept as the attribute strings exactly as
	 * received.
	 */
	private String encryptedLicenseActivationMessage;
	private String licenseActivationMessageIv;
	private String encryptedServerPublicKey;
	private String encryptedNonces;
	private String generateSessionKeyIv;
	private String userId;
	private String instanceActivationMessages;
	private String licenseActivationMessages;

	/**
	 * parseResponse replaces each of these as a whole list when the matching list element appears.
	 * A copy made by the copy constructor starts with empty lists rather than null.
	 */
	private ArrayList<Transaction> pendingTransactionList;
	private ArrayList<Transaction> clientCreatedPendingTransactionList;
	private ArrayList<Transaction> pastTransactionList;
	private AccountBalance accountBalance;

	// face recognition
	private double faceSamplesQuality;
	/**
	 * Written from the face enrollment and face recognition elements. faceSamplesQuality can be
	 * set by either element, and the later one in the document wins.
	 */
	private String faceModelId;
	private boolean faceAuthenticated;
	private double faceSamplesQualitySimilarity;
	private double faceScore;
	private String faceAntiSpoofingMode;
	private boolean faceAntiSpoofingResult;

	/**
	 * Starts with retCode 0 and no message; the lists, the balance and the face values stay at
	 * their Java defaults.
	 */
	public DP4MobileParser() {
		retCode = 0;
		message = null;
	}

	/**
	 * Copies the template's state so that parse can fill a fresh object. Strings and the
	 * AccountBalance reference are shared, while each transaction list gets new Transaction
	 * objects built by Transaction's copy constructor.
	 */
	public DP4MobileParser(DP4MobileParser parser) {
		retCode = parser.retCode;
		message = parser.message;

		instanceActivationMessages = parser.instanceActivationMessages;
		licenseActivationMessages = parser.licenseActivationMessages;
		serverTime = parser.serverTime;
		accountBalance = parser.accountBalance;
		// A null source list becomes an empty list here, so copies never carry null transaction
		// lists.
		this.pendingTransactionList = new ArrayList<Transaction>();
		if (parser.pendingTransactionList != null) {
			for (Transaction transaction : parser.pendingTransactionList) {
				this.pendingTransactionList.add(new Transaction(transaction));
			}
		}
		this.clientCreatedPendingTransactionList = new ArrayList<Transaction>();
		if (parser.clientCreatedPendingTransactionList != null) {
			for (Transaction transaction : parser.clientCreatedPendingTransactionList) {
				this.clientCreatedPendingTransactionList.add(new Transaction(transaction));
			}
		}
		this.pastTransactionList = new ArrayList<Transaction>();
		if (parser.pastTransactionList != null) {
			for (Transaction transaction : parser.pastTransactionList) {
				this.pastTransactionList.add(new Transaction(transaction));
			}
		}

		this.encryptedLicenseActivationMessage = parser.encryptedLicenseActivationMessage;
		this.licenseActivationMessageIv = parser.licenseActivationMessageIv;
		this.encryptedServerPublicKey = parser.encryptedServerPublicKey;
		this.encryptedNonces = parser.encryptedNonces;
		this.generateSessionKeyIv = parser.generateSessionKeyIv;
		this.userId = parser.userId;

		this.faceModelId = parser.faceModelId;
		this.faceSamplesQuality = parser.faceSamplesQuality;
		this.faceAuthenticated = parser.faceAuthenticated;
		this.faceScore = parser.faceScore;
		this.faceAntiSpoofingMode = parser.faceAntiSpoofingMode;
		this.faceAntiSpoofingResult = parser.faceAntiSpoofingResult;
		this.faceSamplesQualitySimilarity = parser.faceSamplesQualitySimilarity;
	}

	/**
	 * Scans events until the first start or end tag named after the protocol, hands the parser
	 * positioned there to parseResponse, then stops; any element before it is skipped.
	 * XmlPullParserException and IOException are both logged and rewrapped as
	 * DPAPPSFrameworkException with the same code. Unchecked errors, such as NumberFormatException
	 * from the numeric attributes, pass through unwrapped.
	 */
	private void parseStream(InputStream is) throws DPAPPSFrameworkException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser myparser = factory.newPullParser();

			myparser.setInput(is, XStrings.getUtf8CharsetName());
			int event = myparser.getEventType();

			// Set once parseResponse has consumed the root element. It ends the loop and tells the
			// check below that the protocol element was found.
			boolean documentRead = false;
			while ((event != XmlPullParser.END_DOCUMENT) && !documentRead) {
				String name = myparser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
				case XmlPullParser.END_TAG:
					// name is only dereferenced for tag events, where the pull parser always
					// supplies one; for text or document events it may be null.
					if (name.equals(XStrings.getDp4MobileProtocolName())) {
						parseResponse(myparser);
						documentRead = true;
					}
					break;

				default:
					break;

				}

				// After parseResponse returns, the loop still advances one event before the
				// documentRead check ends it.
				event = myparser.next();
			}
			// A document that ends without the protocol element is reported through the same
			// exception path as malformed XML.
			if (!documentRead)
				throw new XmlPullParserException(XStrings.getProtocolNotDp4MobileError());

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new DPAPPSFrameworkException(-14807, e);

		} catch (IOException e) {
			e.printStackTrace();
			throw new DPAPPSFrameworkException(-14807, e);

		}
	}

	/**
	 * Reads the children of a list element whose start tag the caller has just consumed, until a
	 * tag named endTag appears. Each start tag at this level becomes one Transaction, whatever its
	 * name. Every start tag inside it, up to a tag named TRANSACTION, becomes one TransactionItem.
	 * Take a list holding a transaction with two self-closing items: the events are transaction
	 * start, item start, item end, item start, item end, transaction end (the inner loop stops),
	 * list end (the outer loop stops). The result is one transaction with two items.
	 */
	private void parseTransactions(XmlPullParser myparser, ArrayList<Transaction> list, String endTag)
			throws XmlPullParserException, IOException {
		String com = "";
		// nextTag skips whitespace-only text and throws XmlPullParserException on any other text,
		// so list content must consist only of elements.
		while (!com.equals(endTag)) {
			myparser.nextTag();
			com = myparser.getName();

			// End tags other than endTag are passed over; only start tags open a transaction.
			if (myparser.getEventType() == XmlPullParser.START_TAG) {

				Transaction transaction = new Transaction();
				// Read Transactions
				for (int id = 0; id < myparser.getAttributeCount(); id++) {
					String nameattribute = myparser.getAttributeName(id);
					String valueattribute = myparser.getAttributeValue(id);
					// Read Attributes
					if (XMLHttpResponse.TRANSACTION_IDENTIFIER.equals(nameattribute)) {
						// The identifier is stored as sent, unlike the other transaction
						// attributes, which go through TextUtils.urlDecode.
						transaction.setIdentifier(valueattribute);
					} else if (XMLHttpResponse.TRANSACTION_NAME.equals(nameattribute)) {
						transaction.setName(TextUtils.urlDecode(valueattribute));
					} else if (XMLHttpResponse.TRANSACTION_PROTECTION_TYPE.equals(nameattribute)) {
						transaction.setProtectionType(TextUtils.urlDecode(valueattribute));
					} else if (XMLHttpResponse.TRANSACTION_PROCESSING_DATE.equals(nameattribute)) {
						transaction.setProcessingDate(TextUtils.urlDecode(valueattribute));
					} else if (XMLHttpResponse.TRANSACTION_STATUS.equals(nameattribute)) {
						transaction.setStatus(TextUtils.urlDecode(valueattribute));
					} else if (XMLHttpResponse.TRANSACTION_RISKSTATUS.equals(nameattribute)) {
						transaction.setRiskStatus(TextUtils.urlDecode(valueattribute));
					}
				}
				ArrayList<TransactionItem> transactionItems = new ArrayList<TransactionItem>();
				String com2 = "";
				// Ends on the first tag named TRANSACTION, normally this transaction's closing
				// tag. A self-closing transaction therefore ends with no items.
				while (!com2.equals(XMLHttpResponse.TRANSACTION)) {
					myparser.nextTag();
					com2 = myparser.getName();
					// Item end tags are ignored, so self-closing and explicitly closed item
					// elements each give one item.
					if (myparser.getEventType() == XmlPullParser.START_TAG) {
						TransactionItem transactionItem = new TransactionItem();
						for (int id = 0; id < myparser.getAttributeCount(); id++) {
							String nameattribute = myparser.getAttributeName(id);
							String valueattribute = myparser.getAttributeValue(id);
							// Computed for every attribute but used only by the boolean flags.
							// Only an exact match with the XStrings true literal yields true; any
							// other value gives false.
							boolean isValueAttrTrue = XStrings.getTrueLiteral().equals(valueattribute);
							if (XMLHttpResponse.ITEM_VALUE.equals(nameattribute)) {
								transactionItem.setValue(TextUtils.urlDecode(valueattribute));
							} else if (XMLHttpResponse.ITEM_DTF_INDEX.equals(nameattribute)) {
								// A non-numeric index throws NumberFormatException, which
								// parseStream does not catch.
								transactionItem.setDtfIndex(Integer.parseInt(valueattribute));
							} else if (XMLHttpResponse.ITEM_HIDDEN.equals(nameattribute)) {
								transactionItem.setHidden((isValueAttrTrue));
							} else if (XMLHttpResponse.ITEM_ALIGN.equals(nameattribute)) {
								int align = 0;

								if (XStrings.getLeftKey().equals(valueattribute)) {
									align = DP4MobileConstants.Align.LEFT;
								} else if (XStrings.getRightKey().equals(valueattribute)) {
									align = DP4MobileConstants.Align.RIGHT;
								} else if (XStrings.getCenterKey().equals(valueattribute)) {
									align = DP4MobileConstants.Align.CENTER;
								} else {
									// An unrecognised alignment word skips setAlign through
									// continue, which leaves the item's alignment as it was and
									// moves on to the next attribute.
									continue;
								}

								transactionItem.setAlign(align);
							} else if (XMLHttpResponse.ITEM_BOLD.equals(nameattribute)) {
								transactionItem.setBold((isValueAttrTrue));
							} else if (XMLHttpResponse.ITEM_ITALIC.equals(nameattribute)) {
								transactionItem.setItalic((isValueAttrTrue));
							}
						}
						// Every start tag inside the transaction adds an item, even one with none
						// of the recognised attributes.
						transactionItems.add(transactionItem);
					}
				}
				transaction.setTransactionItems(transactionItems);
				list.add(transaction);
			}
		}
	}

	/**
	 * Called with the parser on the protocol root tag. It first reads the root's attributes, then
	 * walks all following tags until an end tag named DP4MOBILE. It acts on the start tags of
	 * known children and passes over anything else, including tags nested inside unrecognised
	 * elements.
	 */
	private void parseResponse(XmlPullParser myparser) throws XmlPullParserException, IOException {
		// Read Response
		for (int i = 0; i < myparser.getAttributeCount(); i++) {
			String nameattribute = myparser.getAttributeName(i);
			String valueattribute = myparser.getAttributeValue(i);

			// Read Attributes
			if (XMLHttpResponse.RETURN_CODE.equals(nameattribute)) {
				// The value must be an integer; otherwise NumberFormatException escapes the parse.
				setRetCode(Integer.parseInt(valueattribute));
			} else if (XMLHttpResponse.MESSAGE.equals(nameattribute)) {
				setMessage(valueattribute);
			} else if (XMLHttpResponse.SERVER_TIME.equals(nameattribute)) {
				setServerTime(valueattribute);
			} else if (XMLHttpResponse.CONFIRMATION_CODE.equals(nameattribute)) {
				// Confirmation code is ignored
			}
		}
		String com = "";
		// Both conditions are needed. A start tag of the same name must not end the loop, and
		// because com starts empty, at least one tag is always read.
		while (!com.equals(XMLHttpResponse.DP4MOBILE) || (myparser.getEventType() != XmlPullParser.END_TAG)) {
			myparser.nextTag();
			com = myparser.getName();
			// Only start tags trigger handling; the end tags of children merely advance the loop.
			if (myparser.getEventType() == XmlPullParser.START_TAG) {

				// License activation and the list names are matched case-sensitively, while
				// instance activations and the face elements use equalsIgnoreCase.
				if (com.equals(XMLHttpResponse.LICENSE_ACTIVATION)) {
					for (int id = 0; id < myparser.getAttributeCount(); id++) {
						String nameattribute = myparser.getAttributeName(id);
						String valueattribute = myparser.getAttributeValue(id);
						if (XMLHttpResponse.ENCRYPTED_LICENSE_ACTIVATION_MESSAGE.equals(nameattribute)) {
							encryptedLicenseActivationMessage = valueattribute;
						} else if (XMLHttpResponse.LICENSE_ACTIVATION_MESSAGE_IV.equals(nameattribute)) {
							setLicenseActivationMessages(valueattribute);
						} else if (XMLHttpResponse.ENCRYPTED_SERVER_PUBLIC_KEY.equals(nameattribute)) {
							encryptedServerPublicKey = valueattribute;
						} else if (XMLHttpResponse.ENCRYPTED_NONCES.equals(nameattribute)) {
							encryptedNonces = valueattribute;
						} else if (XMLHttpResponse.GENERATE_SESSION_KEY_IV.equals(nameattribute)) {
							generateSessionKeyIv = valueattribute;
						} else if (XMLHttpResponse.USER_ID.equals(nameattribute)) {
							userId = valueattribute;
						}
					}
				} else if (XMLHttpResponse.INSTANCE_ACTIVATIONS.equalsIgnoreCase(com)) {
					// Only the activation messages attribute is kept; challenge and user id
					// attributes are recognised and discarded.
					for (int id = 0; id < myparser.getAttributeCount(); id++) {
						String nameattribute = myparser.getAttributeName(id);
						String valueattribute = myparser.getAttributeValue(id);
						if (XMLHttpResponse.INSTANCE_ACTIVATION_MESSAGES.equals(nameattribute)) {
							setInstanceActivationMessages(valueattribute);
						} else if (XMLHttpResponse.CHALLENGE.equals(nameattribute)) {
						} else if (XMLHttpResponse.USER_ID.equals(nameattribute)) {
						}
					}
				} else if (com.equals(XMLHttpResponse.PENDING_TRANSACTIONS_LIST)) {
					// parseTransactions consumes the list through its closing tag. Afterwards the
					// parser sits on a list end tag, which is not DP4MOBILE, so the loop continues
					// with the next sibling.
					ArrayList<Transaction> pendingTransactions = new ArrayList<Transaction>();
					parseTransactions(myparser, pendingTransactions, XMLHttpResponse.PENDING_TRANSACTIONS_LIST);
					setPendingTransactionList(pendingTransactions);
				} else if (com.equals(XMLHttpResponse.CLIENTCREATED_PENDING_TRANSACTIONS_LIST)) {
					ArrayList<Transaction> clientCreatedPendingTransactions = new ArrayList<Transaction>();
					parseTransactions(myparser, clientCreatedPendingTransactions,
							XMLHttpResponse.CLIENTCREATED_PENDING_TRANSACTIONS_LIST);
					setClientCreatedPendingTransactionList(clientCreatedPendingTransactions);
				} else if (com.equals(XMLHttpResponse.PAST_TRANSACTIONS_LIST)) {
					ArrayList<Transaction> pastTransactions = new ArrayList<Transaction>();
					parseTransactions(myparser, pastTransactions, XMLHttpResponse.PAST_TRANSACTIONS_LIST);
					setPastTransactionList(pastTransactions);
				} else if (com.equals(XMLHttpResponse.ACCOUNT_BALANCE)) {
					// Each account balance element creates a new AccountBalance, so a later one
					// replaces an earlier one. Attributes left out keep the Java defaults, 0.0 and
					// null.
					AccountBalance accountBalance = new AccountBalance();
					for (int id = 0; id < myparser.getAttributeCount(); id++) {
						String nameattribute = myparser.getAttributeName(id);
						String valueattribute = myparser.getAttributeValue(id);

						if (XMLHttpResponse.ACCOUNT_BALANCE_VALUE.equals(nameattribute)) {
							// Double.parseDouble accepts text such as "12.50" but throws
							// NumberFormatException on empty or malformed text.
							accountBalance.setBalanceValue(Double.parseDouble(valueattribute));
						} else if (XMLHttpResponse.ACCOUNT_BALANCE_CURRENCY_UNIT.equals(nameattribute)) {
							accountBalance.setCurrencyUnit(valueattribute);
						}
					}
					setAccountBalance(accountBalance);
				} else if (XMLHttpResponse.FACE_ENROLLMENT.equalsIgnoreCase(com)) {
					// The object fields are written directly, so values inherited from the
					// template copy survive when an attribute is absent.
					for (int id = 0; id < myparser.getAttributeCount(); id++) {
						String nameattribute = myparser.getAttributeName(id);
						String valueattribute = myparser.getAttributeValue(id);

						if (XMLHttpResponse.FACE_MODEL_ID.equals(nameattribute)) {
							this.faceModelId = valueattribute;
						} else if (XMLHttpResponse.FACE_SAMPLES_QUALITY.equals(nameattribute)) {
							this.faceSamplesQuality = Double.parseDouble(valueattribute);
						}
					}
				} else if (XMLHttpResponse.FACE_RECOGNITION.equalsIgnoreCase(com)) {
					for (int id = 0; id < myparser.getAttributeCount(); id++) {
						String nameattribute = myparser.getAttributeName(id);
						String valueattribute = myparser.getAttributeValue(id);

						if (XMLHttpResponse.FACE_ANTISPOOFING_MODE.equals(nameattribute)) {
							this.faceAntiSpoofingMode = valueattribute;
						} else if (XMLHttpResponse.FACE_ANTISPOOFING_RESULT.equals(nameattribute)) {
							// Boolean.valueOf gives true only for the text true in any letter
							// case; any other text reads as false.
							this.faceAntiSpoofingResult = Boolean.valueOf(valueattribute);
						} else if (XMLHttpResponse.FACE_HAS_AUTHENTICATED.equals(nameattribute)) {
							this.faceAuthenticated = Boolean.valueOf(valueattribute);
						} else if (XMLHttpResponse.FACE_SAMPLES_QUALITY.equals(nameattribute)) {
							this.faceSamplesQuality = Double.parseDouble(valueattribute);
						} else if (XMLHttpResponse.FACE_SAMPLES_QUALITY_SIMILARITY.equals(nameattribute)) {
							this.faceSamplesQualitySimilarity = Double.parseDouble(valueattribute);
						} else if (XMLHttpResponse.FACE_SCORE.equals(nameattribute)) {
							this.faceScore = Double.parseDouble(valueattribute);
						}
					}
				}
			}
		}
	}

	private void setAccountBalance(AccountBalance accountBalance) {
		this.accountBalance = accountBalance;
	}

	private void setClientCreatedPendingTransactionList(ArrayList<Transaction> clientCreatedPendingTransactionList) {
		this.clientCreatedPendingTransactionList = clientCreatedPendingTransactionList;
	}

	private void setPastTransactionList(ArrayList<Transaction> pastTransactionList) {
		this.pastTransactionList = pastTransactionList;
	}

	private void setPendingTransactionList(ArrayList<Transaction> pendingTransactionList) {
		this.pendingTransactionList = pendingTransactionList;
	}

	/**
	 * Leaves this instance untouched: the response is parsed into a copy that starts with this
	 * instance's values. Fields the response lacks keep the template's values, and transaction
	 * lists absent from the response come out empty rather than null.
	 */
	@Override
	public DPNetworkParser parse(String content) throws DPAPPSFrameworkException {
		DP4MobileParser parser = new DP4MobileParser(this);
		parser.parse2(content);
		return parser;
	}

	@Override
	public DPNetworkRequest.Protocol getProtocol() {
		return DPNetworkRequest.Protocol.DP4MOBILE;
	}

	public int getRetCode() {
		return retCode;
	}

	public String getServerTime() {
		return serverTime;
	}

	/**
	 * Parses into this instance itself. A null string is ignored and leaves every field unchanged.
	 */
	public void parse2(String xmlResp) throws DPAPPSFrameworkException {
		if (xmlResp != null) {
			InputStream is0 = new ByteArrayInputStream(xmlResp.getBytes());
			parseStream(is0);
		}
	}

	public void setInstanceActivationMessages(String instanceActivationMessages) {
		this.instanceActivationMessages = instanceActivationMessages;
	}

	public void setLicenseActivationMessages(String licenseActivationMessages) {
		this.licenseActivationMessages = licenseActivationMessages;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	/**
	 * Formats only retCode, message and serverTime with the pattern from XStrings; the parsed
	 * lists and face values are left out.
	 */
	@Override
	public String toString() {
		return String.format(XStrings.getParserResponseFormat(), retCode, message, serverTime);
	}

}
