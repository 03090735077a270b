// Cuidado compartilhado: the citizen read by the selective reprocessing.
namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.cuidadocompartilhado

struct CuidadoCompartilhadoThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
}
