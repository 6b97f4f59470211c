/*
 * SAX handler that builds PurchaseForm dialogs from a license reply XML and then shows them one
 * after another. startElement and endElement track the open dialog, select and action list; each
 * closed dialog is appended to stack in document order, and property elements fill properties.
 * Parsing runs in the constructor, so a created parser already holds all dialogs. runDialogs shows
 * the dialog at dialogIndex and moves to the next one after a continue result, passing confirm or
 * cancel straight to the listener.
 */
package app.license.dialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.util.PropertyMap2;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LicenseDialogParser extends DefaultHandler
{
   /**
    * Closed dialogs in document order; it is indexed by dialogIndex, never popped.
    */
   private Vector stack;
   /**
    * Position of the dialog being shown; it only grows, so another runDialogs call resumes where
    * the last one stopped.
    */
   private int dialogIndex;
   public PropertyMap2 properties;
   private PurchaseForm currentDialog;
   private PurchaseForm.ChoiceField currentSelect;
   /**
    * Action list for the open preactions or postactions block, null outside one.
    */
   private Vector actions;

   public LicenseDialogParser(InputStream is) throws IOException, ParserConfigurationException, SAXException
   {
      this.stack = new Vector();
      this.dialogIndex = 0;
      this.properties = new PropertyMap2();
      this.currentDialog = null;
      this.currentSelect = null;
      this.actions = null;

      parseStream(is);
   }

   private void parseStream(InputStream is) throws IOException, ParserConfigurationException, SAXException
   {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      SAXParser parser;

      parser = factory.newSAXParser();
      parser.parse(is, this);
   }

   /**
    * Every external entity resolves to empty input, so the parser reads nothing from outside the
    * stream.
    */
   public InputSource resolveEntity(String publicId, String systemId)
   {
      // external entities are never loaded
      return new InputSource(new StringReader(""));
   }

   public void hideDialog()
   {
      if (currentDialog != null)
         currentDialog.hide();
   }

   protected PurchaseForm createDialog(Attributes attributes)
   {
      String type;

      type = attributes.getValue("type");
      // Type WaitForLicense gives a PollingPurchaseForm that also takes a timeout; any other type
      // gives a plain PurchaseForm.
      if (type != null && type.equals("WaitForLicense"))
         return new PollingPurchaseForm(attributes.getValue("id")
            , attributes.getValue("title")
            , attributes.getValue("timeout"));

      return new PurchaseForm(attributes.getValue("id")
         , attributes.getValue("title"));
   }

   public void endElement(String uri, String localName, String qName)
   {
      // A factory that is not namespace-aware reports the tag in qName, so qName is used when
      // present.
      if (qName != null && qName.length() != 0)
         localName = qName;

      if (localName.equals("dialog"))
      {
         // Only error properties that appear before this end tag count.
         if (getProperties().getBoolean("error"))
            currentDialog.showAlert();

         stack.addElement(currentDialog);
         currentDialog = null;
      }
      else if (localName.equals("select"))
      {
         // A select is added to its dialog when it closes, after all of its options.
         currentDialog.addItem(currentSelect);
         currentSelect = null;
      }
      else if (localName.equals("preactions"))
      {
         // The collected actions go to the open dialog; resetting actions to null makes later
         // action tags outside a block be ignored.
         if (currentDialog != null)
            currentDialog.initItems = actions;

         actions = null;
      }
      else if (localName.equals("postactions"))
      {
         if (currentDialog != null)
            currentDialog.submitItems = actions;

         actions = null;
      }
   }

   public int dialogCount()
   {
      return stack.size();
   }

   /**
    * Text content is ignored; every value comes from attributes.
    */
   public void characters(char[] ch, int start, int length)
   {
   }

   public PropertyMap2 getProperties()
   {
      return properties;
   }

   public String getTransactionId()
   {
      return (String)properties.get("transactionid");
   }

   /**
    * Only the final dialog can be the last one, and only when the last property is "true".
    */
   public boolean isLastDialog()
   {
      if (dialogIndex < stack.size() - 1)
         return false;

      return getProperties().getString("last").equals("true");
   }

   public void applyInput(PropertyMap2 properties)
   {
      if (currentDialog != null)
         currentDialog.processResponse(properties);
   }

   public void runDialogs(final ResultListener listener, final PropertyMap2 props)
   {
      // With no dialogs the listener gets continue at once, with the given properties.
      if (stack.size() == 0)
      {
         listener.onResult(0, props);
         return;
      }

      PurchaseForm parent;
      PurchaseForm dialog;

      // Each dialog gets the one before it as parent; the first gets null.
      parent = (dialogIndex > 0)
         ? (PurchaseForm)stack.elementAt(dialogIndex - 1)
         : null;

      dialog = (PurchaseForm)stack.elementAt(dialogIndex);
      dialog.parent = parent;
      currentDialog = dialog;
      currentDialog.show7(new ResultListener() {
         public void onResult(int result, PropertyMap2 input) {
            // Results other than 0, 1 and 2 are dropped, and the listener is not called.
            switch(result)
            {
               case 0:
                  // Continue advances to the next dialog; after the last one the listener gets
                  // continue with the original props.
                  dialogIndex++;
                  if (dialogIndex < stack.size())
                     runDialogs(listener, props);
                  else
                     listener.onResult(0, props);
                  break;

               case 2:
                  listener.onResult(2, input);
                  break;

               case 1:
                  listener.onResult(1, input);
                  break;
            }
         }
      }, props);
   }

   public void startElement(String uri, String localName, String qName, Attributes attributes)
   {
      String type, notAllowed;

      if (qName != null && qName.length() != 0)
         localName = qName;

      if (localName.equals("dialog"))
      {
         currentDialog = createDialog(attributes);
      }
      else if (localName.equals("select"))
      {
         int attribType;

         type = attributes.getValue("type");
         // Select type maps to a number: popup gives 4, multiple gives 2, missing or any other
         // type gives 1.
         attribType = 1;
         if (type != null) {
            if (type.equals("popup"))
               attribType = 4;
            if (type.equals("multiple"))
               attribType = 2;
         }

         // id, title, type, shorttitle
         currentSelect = new PurchaseForm.ChoiceField(attributes.getValue("id")
                                       , attributes.getValue("title")
                                       , attribType
                                       , attributes.getValue("shorttitle"));
      }
      else if (localName.equals("option"))
      {
         boolean flag;

         flag = false;
         notAllowed = attributes.getValue("notallowed");
         // Only the exact string "true" marks an option as not allowed.
         if (notAllowed != null && notAllowed.equals("true"))
            flag = true;

         // Options must sit inside a select, since they are added to currentSelect.
         currentSelect.addChoice(new PurchaseForm.Choice(attributes.getValue("id")
            , attributes.getValue("text")
            , flag));
      }
      else if (localName.equals("input"))
      {
         // id, title, text, expectedvalue, shorttitle
         currentDialog.addItem(new PurchaseForm.ValidatedField(attributes.getValue("id")
                                                 , attributes.getValue("title")
                                                 , attributes.getValue("text")
                                                 , attributes.getValue("expectedvalue")
                                                 , attributes.getValue("shorttitle")));
      }
      else if (localName.equals("text"))
      {
          if (currentDialog != null)
             currentDialog.addText2(attributes.getValue("text"));
      }
      else if (localName.equals("preactions"))
      {
         actions = new Vector();
      }
      else if (localName.equals("postactions"))
      {
         actions = new Vector();
      }
      else if (localName.equals("action"))
      {
         DialogAction action;

         if (actions != null)
         {
            action = null;
            type = attributes.getValue("type");
            // Type settext fills a SetTextAction; sendsms passes the message attribute as
            // SendSmsAction's target argument. Other types create no action.
            if (type.equals("settext"))
               action = new SetTextAction(attributes.getValue("title")
                                        , attributes.getValue("target")
                                        , attributes.getValue("value"));
            else if (type.equals("sendsms"))
               action = new SendSmsAction(attributes.getValue("title")
                                        , attributes.getValue("message")
                                        , attributes.getValue("phonenr"));

            if (action != null)
               actions.addElement(action);
         }
      }
      else if (localName.equals("property"))
      {
         // Later property tags with the same name replace earlier values.
         properties.put(attributes.getValue("name"), attributes.getValue("value"));
      }
   }
}
