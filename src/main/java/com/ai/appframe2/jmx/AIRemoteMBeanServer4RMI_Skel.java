/*
 * Dispatches incoming RMI calls to an AIRemoteMBeanServer4RMI in the skeleton protocol: it reads
 * the marshalled arguments of one call, invokes the matching server method and writes the result
 * back. Nine operations are served, and their position in the operations table is the operation
 * number that dispatch switches on. A call names its method either by a non-negative operation
 * number, accepted only with the matching interface hash, or by a negative number plus a
 * per-method hash that dispatch maps to an operation number. Every case reads its arguments in
 * declaration order, releases the input stream, calls the server and then opens the result stream,
 * wrapping stream failures in UnmarshalException or MarshalException.
 */
package com.ai.appframe2.jmx;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Set;

import javax.management.Attribute;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.QueryExp;

public final class AIRemoteMBeanServer4RMI_Skel implements Skeleton {
   /**
    * Index i here is case i in dispatch, so the signatures and the switch cases must be kept in
    * the same order.
    */
   private static final Operation[] operations = new Operation[]{new Operation("java.lang.Object getAttribute(javax.management.ObjectName, java.lang.String)"), new Operation("javax.management.MBeanInfo getMBeanInfo(javax.management.ObjectName)"), new Operation("java.lang.Object invoke(javax.management.ObjectName, java.lang.String, java.lang.Object[], java.lang.String[])"), new Operation("boolean isAlive()"), new Operation("boolean isRegistered(javax.management.ObjectName)"), new Operation("java.util.Set queryMBeans(javax.management.ObjectName, javax.management.QueryExp)"), new Operation("java.util.Set queryNames(javax.management.ObjectName, javax.management.QueryExp)"), new Operation("void setAttribute(javax.management.ObjectName, javax.management.Attribute)"), new Operation("void unregisterMBean(javax.management.ObjectName)")} ;
   
   /**
    * dispatch compares against the same value written as a literal, so both must change together.
    */
   private static final long interfaceHash = -2506940005090542785L ;
   
   public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws Exception {
      // A negative operation number means the call identifies the method by its hash
      if (opnum < 0) {
         // Each method hash selects the index of its signature in the operations table; this first
         // one selects 0, which the switch serves with getAttribute.
         if (hash == -4328545079311516219L) {
            opnum = 0;
         } else if (hash == 9086993577903682056L) {
            opnum = 1;
         } else if (hash == 4929733317032488605L) {
            opnum = 2;
         } else if (hash == -7806089699036536482L) {
            opnum = 3;
         } else if (hash == 7945132848729715466L) {
            opnum = 4;
         } else if (hash == 7847323131051008573L) {
            opnum = 5;
         } else if (hash == 985189993453941395L) {
            opnum = 6;
         } else if (hash == 1136233045049201314L) {
            opnum = 7;
         } else {
            // An unknown hash is rejected before any argument is read or the server is touched.
            if (hash != -8507645316636479080L) {
               throw new UnmarshalException("invalid method hash") ;
            }

            opnum = 8;
         }
      } else if (hash != -2506940005090542785L) {
         throw new SkeletonMismatchException("interface hash mismatch") ;
      }

      // Throws ClassCastException if the exported object is of another class.
      AIRemoteMBeanServer4RMI server = (AIRemoteMBeanServer4RMI)remote ;
      switch(opnum) {
         case 0: {
            javax.management.ObjectName objectName ;
            java.lang.String attrName ;
            
            try {
               // Arguments must be read in the order the stub wrote them: the object name, then
               // the attribute name.
               ObjectInput in = call.getInputStream();
               objectName = (javax.management.ObjectName)in.readObject();
               attrName = (java.lang.String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e) ;
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e) ;
            } finally {
               // In finally so the input stream is released even when unmarshalling fails, and
               // always before the server method runs.
               call.releaseInputStream() ;
            }

            // Exceptions from the server method leave dispatch unwrapped, unlike stream errors,
            // which are wrapped.
            Object result = server.getAttribute(objectName,attrName) ;

            try {
               // true asks for a normal-return stream; the result is then written as one
               // serialized object.
               ObjectOutput out = call.getResultStream(true) ;
               out.writeObject(result) ;
               // The break sits inside try, so the switch is left only after the write succeeds;
               // otherwise MarshalException is thrown.
               break ;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e) ;
            }
         }

         case 1: {
            javax.management.ObjectName objectName ;

            try {
               ObjectInput in = call.getInputStream();
               objectName = (javax.management.ObjectName)in.readObject() ;
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e) ;
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e) ;
            } finally {
               call.releaseInputStream();
            }

            javax.management.MBeanInfo info = server.getMBeanInfo(objectName) ;
            
            try {
               ObjectOutput out = call.getResultStream(true) ;
               out.writeObject(info);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e) ;
            }
         }
         case 2: {
            javax.management.ObjectName objectName;
            String operationName ;
            Object[] params ;
            String[] signature ;
            try {
               ObjectInput in = call.getInputStream() ;
               objectName = (javax.management.ObjectName)in.readObject();
               operationName = (String)in.readObject();
               // The parameters and the signature each arrive as a single serialized array and are
               // passed through without checking that their lengths match.
               params = (Object[])in.readObject();
               signature = (String[])in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e) ;
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e) ;
            } finally {
               call.releaseInputStream();
            }
            
            Object result = server.invoke(objectName,operationName,params,signature) ;
            
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
        case 3: {
            // isAlive takes no arguments, so the input stream is released without reading
            // anything.
            call.releaseInputStream() ;
            boolean alive = server.isAlive() ;

            try {
               ObjectOutput out = call.getResultStream(true) ;
               // Boolean results go out as primitives through writeBoolean, not as objects.
               out.writeBoolean(alive);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
        }
        case 4: {
            javax.management.ObjectName objectName ;

            try {
               ObjectInput in = call.getInputStream();
               objectName = (javax.management.ObjectName)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e) ;
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e) ;
            } finally {
               call.releaseInputStream() ;
            }

            boolean registered = server.isRegistered(objectName) ;

            try {
               ObjectOutput out = call.getResultStream(true) ;
               out.writeBoolean(registered) ;
               break ;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e) ;
            }
        }

        case 5: {
            javax.management.ObjectName objectName ;
            QueryExp query ;
            
            try {
               ObjectInput in ;
               in = call.getInputStream();
               objectName = (javax.management.ObjectName)in.readObject();
               // Whatever query object was sent, null included, is passed to queryMBeans
               // unchanged.
               query = (QueryExp)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            
            Set mbeans = server.queryMBeans(objectName,query) ;
            
            try {
               ObjectOutput out ;
               out = call.getResultStream(true);
               // The whole set is serialized as one object, so the return marshals only if every
               // element can be serialized.
               out.writeObject(mbeans);
               break ;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e) ;
            }
        }
        case 6: {
            javax.management.ObjectName objectName ;
            QueryExp query ;
            
            try {
               ObjectInput in ;
               in = call.getInputStream();
               objectName = (javax.management.ObjectName)in.readObject();
               query = (QueryExp)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e) ;
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e) ;
            } finally {
               call.releaseInputStream() ;
            }
            
            Set names = server.queryNames(objectName,query) ;
            
            try {
               ObjectOutput out ;
               out = call.getResultStream(true);
               out.writeObject(names);
               break ;
            } catch(IOException e) {
               throw new MarshalException(
               
               "error marshalling return", e) ;
            }
        }

        case 7: {
            javax.management.ObjectName objectName ;
            Attribute attribute ;
            
            try {
               ObjectInput in ;
               in = call.getInputStream();
               objectName = (javax.management.ObjectName)in.readObject();
               attribute = (Attribute)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException(
               "error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException(
               "error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            
            server.setAttribute(objectName,attribute);
            
            try {
               // A void method still opens the result stream so the caller receives a normal
               // return carrying no value.
               call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
        }
            
        case 8: {
            javax.management.ObjectName objectName;
            
            try {
               ObjectInput in;
               in = call.getInputStream();
               objectName = (javax.management.ObjectName)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException(
               "error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException(
               "error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            
            server.unregisterMBean(objectName);
            
            try {
               call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
        }
            
        default:
            // Reached by any non-negative number outside 0 to 8 that came with the right interface
            // hash.
            throw new UnmarshalException("invalid method number");
      }
   }
   
   public Operation[] getOperations() {
      // Returns a copy so callers cannot replace or reorder entries in the table that dispatch
      // numbering depends on.
      return (Operation[])operations.clone();
   }
}
