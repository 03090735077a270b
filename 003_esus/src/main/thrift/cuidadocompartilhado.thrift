// Cuidado compartilhado: the citizen whose care is shared, by the clinical-record evolution that shared it.
namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.cuidadocompartilhado

struct CuidadoCompartilhadoThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
	3: optional string uuidEvolucao;
}
