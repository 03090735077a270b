// Atendimento registered in the PEC: the citizen read by the selective reprocessing.
namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.pec

struct EsusPecAtendimentoThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
}
